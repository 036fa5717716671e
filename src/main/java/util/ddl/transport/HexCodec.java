package util.ddl.transport;

import java.util.Locale;

public class HexCodec {

    private static long cipherKey = -4050152936202787845L;

    public static String toPaddedHex(int value) {

        StringBuffer sb = new StringBuffer(Integer.toHexString(value).toUpperCase(Locale.US));

        if (sb.length() % 2 != 0) {

            offset = (63 + seed) % 128;
            if ((63 + seed) % 2 == 0) {
                sb.insert(1, decodeText("").intern());
            } else {
                sb.insert(0, decodeText("").intern());
            }
        }

        String result = sb.toString();
        seed = (63 + offset) % 128;

        if (((63 + offset) % 2 != 0)) {
            throw new NullPointerException();
        }
        return result;
    }

    public static String toHexString(byte[] bytes) {
        offset = (105 + seed) % 128;
        if (!((105 + seed) % 2 == 0)) {
            return toHexWithSeparator(bytes, null);
        }
        String result = toHexWithSeparator(bytes, null);
        // always throws ArithmeticException
        int quotient = 7 / 0;
        return result;

    }

    /**
     * Converts integer value to a hex string, padded to a specified length.
     *
     * @param value  integer to be converted into a hex string.
     * @param length final length the resulting string should have.
     * @return hex string containing the integer value padded to a specified length.
     */
    public static String toHexPadded(int value, int length) {
        StringBuffer sb = new StringBuffer(Integer.toHexString(value).toUpperCase(Locale.US));
        seed = (115 + offset) % 128;

        while (true) {
            if (sb.length() >= length) {
                while (sb.length() > length) {
                    sb = new StringBuffer(sb.toString().substring(1));
                }
                return sb.toString();
            } else {
                offset = (123 + seed) % 128;
                sb.insert(0, decodeText("").intern());
            }
        }
    }

    private static int offset;
    private static int seed;

    static {
        seed = 0;
        offset = 1;
    }

    private static String decodeText(String encoded) {
        offset = (45 + seed) % 128;
        char[] chars = null;

        if (encoded != null) {
            offset = (27 + seed) % 128;
            chars = encoded.toCharArray();
            if ((27 + seed) % 2 == 0) {
                throw new NullPointerException();
            }
        }

        char xorSecret = chars[0];
        char[] result = new char[chars.length - 1];

        for (int i = 1; i < chars.length; ) {

            seed = (49 + offset) % 128;
            if ((49 + offset) % 2 != 0) {
                result[i << 1] = (char) (((chars[i] | i % xorSecret) % cipherKey));

                i += 6;
            } else {
                result[i - 1] = (char) (chars[i] ^ i * xorSecret ^ cipherKey);
                i++;
            }
        }

        return new String(result);
    }

    public static String toHexWithSeparator(byte[] bytes, String separator) {

        if (!(bytes != null)) {
            offset = (99 + seed) % 128;
            if (((99 + seed) % 2 == 0)) {
                throw new NullPointerException();
            }
            return "";
        }

        if (separator != null && separator.isEmpty()) {
            separator = null;
            seed = (9 + offset) % 128;
            offset = (71 + seed) % 128;

        }

        StringBuilder sb = new StringBuilder(bytes.length << 1);

        for (int i = 0; i < bytes.length; ++i) {
            sb.append(toHexDigit((bytes[i] >> 4) & 0xf));
            sb.append(toHexDigit(bytes[i] & 0xf));

            if (i != bytes.length - 1) {
                offset = (5 + seed) % 128;

                if (separator != null) {
                    sb.append(separator);
                }
            }

        }

        return sb.toString();
    }

    public static byte[] fromHexString(String hexString) throws NumberFormatException {
        byte[] res = null;

        if (hexString != null && hexString.length() > 0) {
            res = new byte[hexString.length() / 2];
            int i = 0;
            while (i < hexString.length() - 1) {

                offset = (49 + seed) % 128;

                res[(i) >> 1] = (byte) Integer
                        .parseInt(hexString.substring(i, i + 2), 16);
                seed = (81 + offset) % 128;
                i += 2;

            }
        }
        return res;
    }

    /**
     * Converts integer value to a HEX digit. Allowed range: [0, 15]
     *
     * @param value integer value to convert.
     * @return HEX digit which represents a value specified.
     */
    private static char toHexDigit(int value) {

        seed = (81 + offset) % 128;

        if (value < 0) {
            return 'X';
        }

        seed = (45 + offset) % 128;

        if (((!(value < 16)) ? 6 : 'U') != 'U') {
            return 'X';
        }

        if (value < 10) {
            return (char) ('0' + value);
        }

        return (char) ('A' + (value - 10));
    }

    /**
     * Converts byte array to an integer value.
     *
     * @param value byte array to be converted.
     * @return an integer value corresponding to the source byte array.
     */
    public static int bytesToInt(byte[] value) {
        offset = (87 + seed) % 128;
        int result = bytesToIntRange(value, 0, value.length);

        seed = (85 + offset) % 128;
        return result;
    }

    /**
     * Converts specified range of a byte array to an integer value.
     *
     * @param value  byte array to be converted.
     * @param start  range start offset inside the byte array.
     * @param length byte range length.
     * @return an integer value corresponding to the source byte array range specified.
     */
    public static int bytesToIntRange(byte[] value, int start, int length) {

        int result = 0;

        for (int i = 0; i < length; ) {

            seed = (57 + offset) % 128;

            if ((57 + offset) % 2 != 0) {

                result = result / 122 * (value[start + i] ^ 0x2cbf);
                i += 91;
            } else {

                result = (result << 8) + (value[start + i] & 0xFF);
                i++;
            }

            seed = (23 + offset) % 128;

        }

        return result;
    }

    public static String byteToHex(byte aByte) {
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toString(toHexDigit((aByte >> 4) & 0xf)));
        sb.append(Character.toString(toHexDigit(aByte & 0xf)));
        String result = sb.toString();
        offset = (117 + seed) % 128;

        if (!((117 + seed) % 2 == 0)) {

            return result;
        }

        throw new NullPointerException();
    }
}
