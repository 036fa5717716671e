package util.ddl.transport;

/**
 * Pairs an algorithm header with the bytes it applies to, returning the stored array itself rather
 * than a copy.
 */
final class WrappedKey implements ParsedResponse {
    private byte[] data;
    private Algorithm type;
    private String name;

    WrappedKey(Algorithm type, String name, byte[] data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }

    @Override
    public final byte[] getPayload() {
        return data;
    }

    @Override
    public final Algorithm getHeader() {
        return type;
    }
}
