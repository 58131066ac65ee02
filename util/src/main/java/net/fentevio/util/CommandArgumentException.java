/*
 * Unchecked exception that CommandSupport throws when the command-line arguments fail to parse;
 * each constructor passes message and cause straight to RuntimeException.
 */
package net.fentevio.util;

public class CommandArgumentException extends RuntimeException {

    public CommandArgumentException() {
        super();
    }

    public CommandArgumentException(String message) {
        super(message);
    }

    public CommandArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandArgumentException(Throwable cause) {
        super(cause);
    }

}
