/*
 * Unchecked exception carrying a message and, optionally, a cause, so callers need not declare it.
 */
package app.clock;

public class ClockException extends RuntimeException {

    public ClockException(String message) {
        super(message);
    }

    public ClockException(String message, Throwable ex) {
        super(message, ex);
    }
}
