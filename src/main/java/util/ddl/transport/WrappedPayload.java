package util.ddl.transport;

/**
 * Holds payload bytes together with session keys, stored under the CryptoContext type; getBytes
 * returns the array as stored.
 */
final class WrappedPayload implements Envelope {
    private byte[] data;
    private CryptoContext keys;

    WrappedPayload(SessionKeys keys, byte[] data) {
        this.keys = keys;
        this.data = data;
    }

    @Override
    public final byte[] getBytes() {
        return data;
    }
}
