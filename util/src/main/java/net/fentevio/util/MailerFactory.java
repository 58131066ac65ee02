/*
 * Collects server, sender and BCC settings and mirrors each into one Properties object under the
 * keys Mailer reads. Every Mailer it creates holds that same object, so later setter calls also
 * affect mailers already made.
 */
package net.fentevio.util;

import java.util.Properties;

public class MailerFactory {

    private String server;
    private String from;
    private String bcc;
    private Properties properties = new Properties();

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
        properties.setProperty("mail.smtp.host", server);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
        properties.setProperty("mailer.from", from);
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        // An empty string is kept as null but written to the property as empty, which Mailer reads
        // as no addresses.
        if (bcc.length() == 0) {
            bcc = null;
        }
        this.bcc = bcc;
        properties.setProperty("mailer.bcc", bcc != null ? bcc : "");
    }

    public Mailer newMailer() {
        return new Mailer(properties);
    }

}
