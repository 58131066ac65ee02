/*
 * Unchecked exception for command failures; the four constructors pass message and cause straight
 * to RuntimeException, so callers need no throws clause.
 */
package net.fentevio.util;

public class CommandRuntimeException extends RuntimeException {

    public CommandRuntimeException() {
        super();
    }

    public CommandRuntimeException(String message) {
        super(message);
    }

    public CommandRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandRuntimeException(Throwable cause) {
        super(cause);
    }

}
