/*
 * Performs one HTTP GET lazily. The first call to any getter runs the request: it opens the
 * connection, sends the stored cookies, records the status code and message, stores new cookies,
 * and copies the body into the output stream. The processed flag makes the request happen once,
 * and a second explicit run throws IllegalStateException. An IOException is kept rather than
 * thrown and makes isSuccess false, as does a 4xx or 5xx code. Response text is available only
 * when the output is a ByteArrayOutputStream, as the shorter constructors supply.
 */
package net.fentevio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest implements Runnable {

    private URL url;
    private HttpCookies cookies;
    private OutputStream out;
    boolean processed;
    private int code;
    private String message;
    private String content;
    private Exception exception;

    public HttpRequest(final String urlString) throws MalformedURLException {
        this(new URL(urlString), new HttpCookies(), new ByteArrayOutputStream());
    }

    public HttpRequest(final URL url) {
        this(url, new HttpCookies(), new ByteArrayOutputStream());
    }

    public HttpRequest(final URL url, final HttpCookies cookies) {
        this(url, cookies, new ByteArrayOutputStream());
    }

    public HttpRequest(final URL url, final HttpCookies cookies, final OutputStream out) {
        this.url = url;
        this.cookies = cookies;
        this.out = out;
    }

    public int getResponseCode() {
        if (!processed) {
            run();
        }
        return code;
    }

    public String getResponseMessage() {
        if (!processed) {
            run();
        }
        return message;
    }

    public String getResponseContent() {
        if (!processed) {
            run();
        }
        // Fills content when reading stopped early or never ran, giving whatever bytes arrived,
        // possibly an empty string.
        if (content == null && out instanceof ByteArrayOutputStream) {
            content = out.toString();
        }
        return content;
    }

    public Exception getException() {
        if (!processed) {
            run();
        }
        return exception;
    }

    public boolean isSuccess() {
        if (!processed) {
            run();
        }
        // A 404 with no recorded exception still counts as failure; code 0 from a connection that
        // failed before a status was read passes this test and falls to the exception check.
        if (code >= 400 && code < 600) {
            return false;
        }
        return exception == null; 
    }

    public boolean isError() {
        return !isSuccess();
    }

    public void run() {
        if (processed) {
            throw new IllegalStateException("HTTP request already processed");
        }
        processed = true;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) url.openConnection();
            cookies.apply(c);
            c.setDoInput(true);
            c.setDoOutput(false);
            c.setUseCaches(false);
            code = c.getResponseCode();
            message = c.getResponseMessage();
            cookies.update(c);
            // For error statuses HttpURLConnection.getInputStream throws, so the exception is
            // recorded and no body is read, while code still holds the status.
            readContent(c.getInputStream());
        }
        catch (IOException e) {
            exception = e;
        }
        finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void readContent(final InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        for (int read = in.read(buffer); read > -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        in.close();
        // Bytes are decoded with the platform default charset; a caller's own stream keeps them.
        if (out instanceof ByteArrayOutputStream) {
            content = out.toString();
        }
    }

}
