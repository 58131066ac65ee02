/*
 * Builds and sends MIME mail from settings gathered by setters. Recipients, subject, text and
 * attachments accumulate in fields, and send assembles them into one message for a session made
 * from the constructor's Properties. The sender and an extra BCC list fall back to the mailer.from
 * and mailer.bcc properties. With no attachments the body is plain text; otherwise it is a
 * multipart whose first part is the text, followed by the file and data attachments. Address and
 * messaging failures are rethrown as MailerException.
 */
package net.fentevio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mailer {

    private static final String EMPTY_STRING = "";

    /**
     * Used to create the Session on every send and also read for the mailer.from and mailer.bcc
     * keys.
     */
    private Properties properties;
    private Address from;
    /**
     * The recipient lists hold only Address objects; toAddress converts each string before it is
     * added.
     */
    private List<Address> to = new ArrayList<Address>();
    private List<Address> cc = new ArrayList<Address>();
    private List<Address> bcc = new ArrayList<Address>();
    private String subject = EMPTY_STRING;
    private String text = EMPTY_STRING;
    private List<String> attachmentFilenames = new ArrayList<String>();
    private List<DataSource> attachmentSources = new ArrayList<DataSource>();

    public Mailer(final Properties properties) {
        this.properties = properties;
    }

    public void send() {
        // A new Session is made on each send, so property changes between sends take effect.
        Session session = Session.getInstance(properties);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setSubject(subject);
            // A missing sender is resolved from mailer.from and cached in the field, so later
            // sends reuse it even if the property changes; if the property is also unset, from
            // stays null.
            if (from == null) {
                from = getAddressFromProperty("mailer.from");
            }
            message.setFrom(from);
            addRecipients(message, to, Message.RecipientType.TO);
            addRecipients(message, cc, Message.RecipientType.CC);
            addRecipients(message, bcc, Message.RecipientType.BCC);
            // Property BCC addresses are added on each send without being stored, so they never
            // appear in the bcc list; an empty mailer.bcc value yields no tokens and so no
            // addresses.
            addRecipients(message, getAddressesFromProperty("mailer.bcc"), Message.RecipientType.BCC);
            if (attachmentFilenames.size() == 0 && attachmentSources.size() == 0) {
                addSimpleBody(message);
            }
            else {
                addMultipartBody(message);
            }
            Transport.send(message);
        }
        catch (MessagingException e) {
            // Only the To list appears in this message, not the Cc or Bcc lists.
            throw new MailerException("Exception while sending mail re: '" + subject + "' from '" + String.valueOf(from)
                    + "' to '" + toStringFromAddresses(to) + "'", e);
        }
    }

    private void addSimpleBody(final MimeMessage message) throws MessagingException {
        message.setText(text);
    }

    private void addMultipartBody(final MimeMessage message) throws MessagingException {
        Multipart multipart = new MimeMultipart();
        BodyPart textPart = new MimeBodyPart();
        textPart.setText(text);
        multipart.addBodyPart(textPart);
        addAttachments(multipart);
        message.setContent(multipart);
    }

    private void addAttachments(final Multipart multipart) throws MessagingException {
        for (String filename : attachmentFilenames) {
            BodyPart attachmentPart = new MimeBodyPart();
            DataSource source = new FileDataSource(filename);
            attachmentPart.setDataHandler(new DataHandler(source));
            // The attachment name is the filename string exactly as given, path included.
            attachmentPart.setFileName(filename);
            multipart.addBodyPart(attachmentPart);
        }
        for (DataSource source : attachmentSources) {
            BodyPart attachmentPart = new MimeBodyPart();
            attachmentPart.setDataHandler(new DataHandler(source));
            attachmentPart.setFileName(source.getName());
            multipart.addBodyPart(attachmentPart);
        }
    }

    public void setFrom(final String recipient) {
        this.from = toAddress(recipient);
    }

    public void addTo(final String recipient) {
        to.add(toAddress(recipient));
    }

    /**
     * The setters replace the current recipients; the List overloads skip null entries.
     */
    public void setTo(final List recipients) {
        to.clear();
        addAddresses(recipients, to);
    }

    public void setTo(final String recipients) {
        to.clear();
        addAddresses(toAddressesFromString(recipients), to);
    }

    public void addCc(final String recipient) {
        cc.add(toAddress(recipient));
    }

    public void setCc(final List recipients) {
        cc.clear();
        addAddresses(recipients, cc);
    }

    public void setCc(final String recipients) {
        cc.clear();
        addAddresses(toAddressesFromString(recipients), cc);
    }

    public void addBcc(final String recipient) {
        bcc.add(toAddress(recipient));
    }

    public void setBcc(final List recipients) {
        bcc.clear();
        addAddresses(recipients, bcc);
    }

    public void setBcc(final String recipients) {
        bcc.clear();
        addAddresses(toAddressesFromString(recipients), bcc);
    }

    public void setSubject(String subject) {
        // Null subject and text become empty strings, so send never hands null to the message.
        if (subject == null) {
            subject = EMPTY_STRING;
        }
        this.subject = subject;
    }

    public void setText(String text) {
        if (text == null) {
            text = EMPTY_STRING;
        }
        this.text = text;
    }

    public void attachFile(final String filename) {
        attachmentFilenames.add(filename);
    }

    public void attachFiles(final List<String> filenames) {
        attachmentFilenames.addAll(filenames);
    }

    public void attachData(final DataSource source) {
        attachmentSources.add(source);
    }

    /**
     * Address instances pass through unchanged; anything else is converted from its toString form,
     * so null is rejected first and a string that does not parse becomes a MailerException.
     */
    private Address toAddress(final Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        try {
            return o instanceof Address ? (Address) o : new InternetAddress(o.toString());
        }
        catch (AddressException e) {
            throw new MailerException("Not a valid email address: " + o.toString());
        }
    }

    /**
     * Null entries are skipped; every other entry must be an Address or something whose toString
     * parses as one.
     */
    private void addAddresses(final List source, final List<Address> target) {
        for (Object o : source) {
            if (o == null) {
                continue;
            }
            target.add(toAddress(o));
        }
    }

    private void addRecipients(final MimeMessage message, final List recipients, final Message.RecipientType type)
            throws MessagingException {
        for (Object recipient : recipients) {
            // The cast holds because the lists reaching here contain only converted addresses or
            // are empty.
            Address address = (Address) recipient;
            message.addRecipient(type, address);
        }
    }

    private String toStringFromAddresses(final List<Address> addresses) {
        StringBuffer sb = new StringBuffer();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address);
        }
        return sb.toString();
    }

    private List<Address> toAddressesFromString(final String s) {
        List<Address> result = new ArrayList<Address>();
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens()) {
            result.add(toAddress(st.nextToken().trim()));
        }
        return result;
    }

    /**
     * Returns null when the key is unset; a value that is set but invalid raises MailerException.
     */
    private Address getAddressFromProperty(final String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            return null;
        }
        return toAddress(value);
    }

    private List getAddressesFromProperty(final String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            return Collections.EMPTY_LIST;
        }
        return toAddressesFromString(value);
    }

}
