package util.ddl.transport;

final class WrappedPayload implements Envelope {
    private byte[] data;
    private CryptoContext format;

    WrappedPayload(SessionKeys format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    @Override
    public final byte[] getBytes() {
        return data;
    }
}
