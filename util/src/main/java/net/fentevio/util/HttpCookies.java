/*
 * Keeps one name-to-value cookie map that can be shared across HTTP connections. update reads each
 * Set-Cookie response header into the map, and apply writes the stored cookies into a request's
 * Cookie header. A later Set-Cookie with the same name replaces the earlier value, and anything
 * after the first semicolon is dropped.
 */
package net.fentevio.util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpCookies {

    private Map<String, String> cookies = new HashMap<String, String>();

    public void update(HttpURLConnection c) {
        // Header index 0 is the status line on HttpURLConnection and has a null key, so the scan
        // starts at 1 and stops at the first null key.
        int i = 1;
        while (true) {
            String key = c.getHeaderFieldKey(i);
            if (key == null) {
                return;
            }
            try {
                if (key.toLowerCase().equals("set-cookie")) {
                    String cookie = c.getHeaderField(i);
                    int j = cookie.indexOf("=");
                    if (j != -1) {
                        int k = cookie.indexOf(";");
                        if (k == -1) {
                            k = cookie.length();
                        }
                        String name = cookie.substring(0, j);
                        // For "id=42; Path=/", j is 2 and k is 5, so name is "id" and value is
                        // "42".
                        String value = cookie.substring(j + 1, k);
                        cookies.put(name, value);
                    }
                }
            }
            finally {
                i++;
            }
        }
    }

    public void apply(HttpURLConnection c) {
        // all cookies go into a single Cookie header
        StringBuilder header = new StringBuilder();
        for (String name : cookies.keySet()) {
            String value = cookies.get(name);
            String cookie = name + "=" + value;
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie);
        }
        if (header.length() > 0) {
            c.setRequestProperty("Cookie", header.toString());
        }
    }
}
