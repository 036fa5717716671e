/*
 * Checked exception raised by the DdlSessions operations; its three constructors pass nothing, a
 * message, or a message and cause to Exception.
 */
package util.ddl.transport;

public class SessionException extends Exception {
    public SessionException() {
        super();
    }

    public SessionException(final String message) {
        super(message);
    }

    public SessionException(final String message,
                            final Throwable throwable) {
        super(message,
                throwable);
    }
}
