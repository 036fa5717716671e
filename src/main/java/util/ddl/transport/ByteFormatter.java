/*
 * Helper that cannot be instantiated; its format returns the bytes as HexCodec's hex string.
 */
package util.ddl.transport;

/**
 * Formats bytes for the log.
 */
final class ByteFormatter {

    private ByteFormatter() {
    }

    static String format(byte[] bytes) {
        return HexCodec.toHexString(bytes);
    }
}
