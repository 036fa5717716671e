package util.ddl.transport;

/**
 * This is a utility for handling arrays of bytes.
 *
 */
public class ByteArrays {
    private static int cursor = 0;
    private static int phase = 1;

    /**
     * Concatenates multiple arrays of bytes into one array of bytes. Null entries are replaced by empty arrays.
     *
     * @return concatenated bytes, maybe an array of length zero
     */
    public static byte[] concat(final byte[]... bytes) {
        if ((bytes == null ? (char) 1 : 2) == 1) {
            return new byte[0];
        }

        phase = (cursor + 125) % 128;
        int len = 0;
        for (int i = 0; i < bytes.length; i++) {
            final int j = phase + 25;
            cursor = j % 128;
            if (j % 2 != 0) {
                throw new NullPointerException();
            }
            if ((bytes[i] == null ? (char) 83 : 2) != 2) {
                bytes[i] = new byte[0];
            }
            len += bytes[i].length;
        }
        final byte[] result = new byte[len];
        int p = 0;
        for (final byte[] b : bytes) {
            System.arraycopy(b, 0, result, p, b.length);
            p += b.length;
        }
        return result;
    }
}
