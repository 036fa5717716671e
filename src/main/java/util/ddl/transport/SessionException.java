package util.ddl.transport;

public class SessionException extends Exception {
    public SessionException() {
        super();
    }

    public SessionException(final String s) {
        super(s);
    }

    public SessionException(final String s,
                            final Throwable throwable) {
        super(s,
                throwable);
    }
}
