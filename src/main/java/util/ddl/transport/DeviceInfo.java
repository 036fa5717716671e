/*
 * Builds short device descriptors from Android platform values. getDeviceFingerprint joins
 * Build.MANUFACTURER and Build.MODEL with a decoded string between them. getOsDescriptor puts a
 * decoded string before Build.VERSION.RELEASE. Both call decodeString with offset 127 and an empty
 * encoded input. getLanguage and getCountry read the codes from the locale of the context's
 * current resource configuration.
 */
package util.ddl.transport;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;

public class DeviceInfo {

    /**
     * These flags choose which input decodeString reads; while fromBytes is true, only the encoded
     * argument is used.
     */
    private static boolean fromBytes = true;
    private static boolean fromChars = true;
    private static char cipherTable[] = {};
    private static int cipherKey = 187;

    public static String getDeviceFingerprint()
            throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();

        builder.append(Build.MANUFACTURER);
        builder.append(decodeString(null, null, 127, "").intern());

        builder.append(Build.MODEL);

        return builder.toString();
    }

    /**
     * Walks the chosen input from last to first, looks up each value in cipherTable, and subtracts
     * cipherKey from the entry. For a two-byte input b0,b1, result[0] comes from b1 and result[1]
     * from b0. Java bytes are signed, so with offset 127 the lookup index is byte plus 127, in the
     * range 0 to 254.
     */
    private static String decodeString(
            int[] codes, String text, int offset, String encoded) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char below 256 to exactly one byte, so the byte count equals the
        // char count.
        byte[] bytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;
        char[] chars = text != null ? text.toCharArray() : null;

        // Input is read back to front and mapped through the table.
        if (fromBytes) {
            int length = bytes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (cipherTable[bytes[length - 1 - index] + offset] - cipherKey);
            }
            return new String(result);
        }
        if (fromChars) {
            int length = chars.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (cipherTable[chars[length - 1 - index] - offset] - cipherKey);
            }
            return new String(result);
        }
        int length = codes.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (cipherTable[codes[length - 1 - index] - offset] - cipherKey);
        }
        return new String(result);
    }

    /**
     * The context must be non-null. The value comes from the configuration's locale field.
     */
    public static String getLanguage(final Context context) {
        final String language =
                context.getResources().getConfiguration().
                        locale.
                        getLanguage();

        return language;
    }

    /**
     * Reads the country from the same configuration locale that getLanguage uses.
     */
    public static String getCountry(final Context context) {
        String countryName =
                context.getResources().getConfiguration().
                        locale.
                        getCountry();

        return countryName;
    }

    public static String getOsDescriptor() throws UnsupportedEncodingException {
        StringBuilder descriptor = new StringBuilder();
        descriptor.append(decodeString(null, null, 127, "").intern());

        descriptor.append(android.os.Build.VERSION.RELEASE);
        return descriptor.toString();
    }

}
