/*
 * A checked exception signalling that a cryptographic operation failed, optionally carrying its
 * cause.
 */
package util.ddl.transport;

public final class CryptoException extends Exception {
    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Exception cause) {
        super(message, cause);
    }
}
