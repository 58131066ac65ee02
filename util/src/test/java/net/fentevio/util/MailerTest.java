/*
 * Sends mail through Mailer to a GreenMail SMTP server on its test port, then inspects what
 * arrived. Mailer is configured from Properties: the SMTP host and port, the sender and an extra
 * blind-copy address. The tests cover a message with several recipients and an attachment, plain
 * text, address checking, and failure when no server listens.
 */
package net.fentevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailerTest {

    /**
     * The rule starts the server before each test and stops it afterwards, so the received
     * messages are only those of the current test.
     */
    @Rule
    public final GreenMailRule smtp = new GreenMailRule(ServerSetupTest.SMTP);

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a Mailer for the GreenMail server; pass an empty bcc when no extra copy is wanted.
     */
    private Mailer newMailer(String bcc) {
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", "localhost");
        properties.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        properties.setProperty("mailer.from", "central@example.com");
        properties.setProperty("mailer.bcc", bcc);
        return new Mailer(properties);
    }

    @Test
    public void sendsToEveryRecipientWithTheAttachment() throws Exception {
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), "fare list".getBytes("UTF-8"));
        Mailer mailer = newMailer("archive@example.com");
        mailer.setTo("ann@example.com, bob@example.com");
        mailer.addCc("carl@example.com");
        mailer.addBcc("dora@example.com");
        mailer.setSubject("Fares");
        mailer.setText("See the attachment.");
        mailer.attachFile(file.getPath());
        mailer.send();

        MimeMessage[] received = smtp.getReceivedMessages();
        // one copy for each of to (2), cc, bcc and mailer.bcc
        assertEquals(5, received.length);
        // The copies share their headers. Bcc does not appear in the headers, so only From, To and
        // Cc are checked.
        MimeMessage message = received[0];
        assertEquals("Fares", message.getSubject());
        assertEquals("central@example.com", message.getFrom()[0].toString());
        // The comma-separated string given to setTo is expected to yield two To addresses.
        assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
        assertEquals("carl@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
        // With an attachment the content is multipart: part 0 holds the text and part 1 holds the
        // file.
        MimeMultipart body = (MimeMultipart) message.getContent();
        assertEquals("See the attachment.", body.getBodyPart(0).getContent());
        // The file name is expected to be the path exactly as passed to attachFile, not only its
        // base name.
        assertEquals(file.getPath(), body.getBodyPart(1).getFileName());
        assertEquals("fare list", body.getBodyPart(1).getContent());
    }

    @Test
    public void plainTextWithoutAttachments() throws Exception {
        Mailer mailer = newMailer("");
        mailer.addTo("ann@example.com");
        mailer.setText("Hello");
        mailer.send();
        MimeMessage[] received = smtp.getReceivedMessages();
        // An empty mailer.bcc is expected to add no extra copy, so only the single To recipient
        // receives the message.
        assertEquals(1, received.length);
        // Without attachments the content is expected to be a plain String rather than a
        // multipart.
        assertTrue(received[0].getContent() instanceof String);
    }

    @Test(expected = MailerException.class)
    public void rejectsAnInvalidAddress() {
        // The address is expected to be rejected by addTo itself, before any send.
        newMailer("").addTo("not an address@");
    }

    @Test
    public void failedSendNamesTheSubject() {
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", "localhost");
        // No SMTP server is expected to listen on this port, so the connection fails.
        properties.setProperty("mail.smtp.port", "1");
        Mailer mailer = new Mailer(properties);
        mailer.addTo("ann@example.com");
        mailer.setSubject("Unsent");
        try {
            mailer.send();
            fail("sent without a server");
        }
        catch (MailerException e) {
            // The error message is expected to name the subject in single quotes.
            assertTrue(e.getMessage().contains("'Unsent'"));
        }
    }

}
