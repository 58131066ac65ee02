package net.fentevio.util;

/**
 * Unchecked exception for a mail that could not be built or sent.
 */
public class MailerException extends RuntimeException {

    public MailerException(String message) {
        super(message);
    }

    public MailerException(String message, Throwable cause) {
        super(message, cause);
    }

}
