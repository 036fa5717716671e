/*
 * Builds an OnlineAuthenticationRequest from a JSON object: fromJson reads six fields under keys
 * produced by decodeString, then the getters expose them. One value is Base64 text that becomes
 * bytes, and another is a delimited list of hex numbers that becomes ints. decodeString also
 * builds the split delimiter and the log texts, so every lookup depends on its character table and
 * parameters. Invalid Base64 is logged and yields null, while a bad hex digit propagates as
 * NumberFormatException from Integer.parseInt.
 */
package util.ddl.transport;

import android.util.Base64;

import com.gemalto.ddl.sdk.driver.data.DataGroups;
import com.gemalto.ddl.sdk.driver.data.OnlineAuthenticationRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Request for online authentication of DL.
 */
public class OnlineAuthRequest implements OnlineAuthenticationRequest {

    private String authenticationRequestId;
    private byte[] decodedBytes;
    private String accountId;
    @DataGroups.DataGroup
    private int[] dataGroups;
    private String documentType;
    private String serviceProviderName;

    private OnlineAuthRequest() {
        //default constructor
    }

    /**
     * With no default, optString returns an empty string for a missing key, so accountId and
     * authenticationRequestId are never null. The other three string lookups pass null as the
     * default, so an absent key leaves documentType and serviceProviderName null, and the Base64
     * and hex parsers take their null branches.
     */
    public static OnlineAuthRequest fromJson(JSONObject jsonObject) {
        OnlineAuthRequest request = new OnlineAuthRequest();
        request.accountId = jsonObject.optString(decodeString(true, new int[]{}, "").intern());
        request.authenticationRequestId = jsonObject.optString(decodeString(true, new int[]{}, "").intern());
        request.decodedBytes = decodeBase64(jsonObject.optString(decodeString(false, new int[]{}, "").intern(), null));
        request.documentType = jsonObject.optString(decodeString(true, new int[]{}, "").intern(), null);
        request.serviceProviderName = jsonObject.optString(decodeString(true, new int[]{}, null).intern(), null);
        request.dataGroups = parseHexInts(jsonObject.optString(decodeString(false, new int[]{}, "").intern(), null));
        return request;
    }

    @DataGroups.DataGroup
    public int[] getDataGroups() {
        // Returns a fresh copy so callers cannot change the stored groups. The result is null only
        // when the field was never set, because parseHexInts never returns null.
        @DataGroups.DataGroup int[] dataGroups = null;
        if (this.dataGroups != null) {
            dataGroups = new int[this.dataGroups.length];
            System.arraycopy(this.dataGroups, 0, dataGroups, 0, this.dataGroups.length);
        }
        return dataGroups;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Unlike getDataGroups, this hands out the stored array itself. It is null when the field was
     * absent or failed to decode.
     */
    public byte[] getDecodedBytes() {
        return decodedBytes;
    }

    @Override
    public String getAuthenticationRequestId() {
        return authenticationRequestId;
    }

    @Override
    public String getDocumentType() {
        return documentType;
    }

    @Override
    public String getServiceProviderName() {
        return serviceProviderName;
    }

    /**
     * Null and empty input both give an empty array. Otherwise each part is read as base 16, so
     * parts "a", "" and "1f" yield {10, 0, 31}.
     */
    private static int[] parseHexInts(final String hexString) {
        if (hexString == null) {
            return new int[0];
        }

        // String.split treats the delimiter as a regular expression and drops trailing empty
        // parts.
        final String[] split = hexString.split(decodeString(false, new int[]{}, "").intern());
        // Splitting an empty string returns a single empty element, which would otherwise become a
        // one-element {0} array.
        if (split.length == 1 && split[0].isEmpty()) {
            return new int[]{};
        }

        final int[] intArray = new int[split.length];
        for (int i = 0; i < split.length; ++i) {
            final String part = split[i];
            // An empty middle part is left as 0 so the remaining values keep their positions.
            if (part != null && !part.isEmpty()) {
                intArray[i] = Integer.parseInt(part, 16);
            }
        }
        return intArray;
    }

    /**
     * Android's Base64.decode reports malformed input with IllegalArgumentException. That case is
     * logged with the offending text appended and becomes null, the same as a missing value.
     */
    private static byte[] decodeBase64(String string) {
        if (string == null) {
            return null;
        }
        try {
            return Base64.decode(string, Base64.DEFAULT);
        } catch (IllegalArgumentException iae) {
            Logger.warnErrorLog(decodeString(true, new int[]{}, "").intern(),
                    decodeString(true, new int[]{}, "").intern() + string, iae);
        }
        return null;
    }

    private static char[] encodedChars = {};

    /**
     * Decodes a string from the encoded character table. The params hold offset, length,
     * shift and rotation; each byte of the mask picks the low bit of a character.
     */
    private static String decodeString(boolean reverse, int[] decodeParams, String mask) {
        byte[] maskBytes = null;
        if (mask != null) {
            try {
                maskBytes = mask.getBytes("");
            } catch (UnsupportedEncodingException e) {
                // rethrow never returns; writing throw lets the compiler accept this branch while
                // the checked exception escapes undeclared.
                throw rethrow(e);
            }
        }

        final int offset = decodeParams[0];
        final int length = decodeParams[1];
        final int shift = decodeParams[2];
        final int rotation = decodeParams[3];

        final char[] copy = new char[length];
        System.arraycopy(encodedChars, offset, copy, 0, length);
        char[] unmasked = copy;

        // Each output char is twice the table char, plus one when the mask byte is 1, minus the
        // previous output char. For example, table chars {5, 7} with mask {1, 0} give 11 and then
        // 3.
        if (maskBytes != null) {
            unmasked = new char[length];
            char previous = 0;
            for (int i = 0; i < length; ++i) {
                if (maskBytes[i] == 1) {
                    unmasked[i] = (char) ((copy[i] << 1) + 1 - previous);
                } else {
                    unmasked[i] = (char) ((copy[i] << 1) - previous);
                }
                previous = unmasked[i];
            }
        }
        // Rotates left by rotation places: length 5, rotation 2 turns [a,b,c,d,e] into
        // [c,d,e,a,b]. rotation must not exceed length.
        if (rotation > 0) {
            final char[] copy2 = new char[length];
            System.arraycopy(unmasked, 0, copy2, 0, length);
            System.arraycopy(copy2, 0, unmasked, length - rotation, rotation);
            System.arraycopy(copy2, rotation, unmasked, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            final char[] reversed = new char[length];
            for (int k = 0; k < length; ++k) {
                reversed[k] = unmasked[length - k - 1];
            }
            result = reversed;
        } else {
            result = unmasked;
        }
        // The shift is subtracted from every char after any rotation and reversal.
        if (shift > 0) {
            for (int l = 0; l < length; ++l) {
                result[l] -= shift;
            }
        }
        return new String(result);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
