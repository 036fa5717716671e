/*
 * Wraps a RawResponse. For a 2xx status it parses token and user, which are required, and secret
 * and ticket, which are optional, from the JSON body. Any other status throws
 * ErrorResponseStatusException carrying the body's error message. The JSON keys come from
 * decodeStr over the static charTable. Optional fields absent from the body stay null.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponse extends BaseResponse {

    public SessionResponse(@NonNull RawResponse response) throws AbstractDdlException {
        super(response.getStatusCode(), response.getHeaders(), response.getBody());
        // The body is parsed only after the status check, so an error body is never read for
        // session fields.
        if (isValidStatus(getStatusCode())) {
            parseFields(getBody());
        } else {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }

    /**
     * A malformed body or a missing token or user key becomes BadServerResponseException; fields
     * already assigned before the failure keep their values.
     */
    private void parseFields(byte[] body) throws BadServerResponseException {
        try {
            JSONObject json = new JSONObject(new String(body));

            token = json.getString(decodeStr(null, null, 127, "").intern());
            user = json.getString(decodeStr(null, null, 127, "").intern());
            if (json.has(decodeStr(null, null, 127, "").intern())) {
                secret = json.getString(decodeStr(null, null, 127, "").intern());
            }

            if (json.has(decodeStr(null, null, 127, "").intern())) {
                ticket = json.getString(decodeStr(null, null, 127, "").intern());
            }
        } catch (JSONException e) {
            throw new BadServerResponseException(e);
        }
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeStr(int[] codes, String text, int offset, String encoded) {
        try {
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;

            char[] chars = null;
            if (text != null) {
                chars = text.toCharArray();
            }
            char[] table = charTable;
            int subtract = shiftOffset;
            // With reverseMode true, only the encoded bytes are used. Each output character is the
            // table entry at byte plus offset, minus shiftOffset, built back to front; bytes 2,5
            // with offset 127 give table[132] then table[129].
            if (reverseMode) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - subtract);
                }
                return new String(result);
            }

            // Reached only when reverseMode is false: text supplies the indices, and offset is
            // subtracted instead of added.
            if (reversed) {
                int length = chars.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[chars[length - 1 - index] - offset] - subtract);
                }
                return new String(result);
            }

            int length = codes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[codes[length - 1 - index] - offset] - subtract);
            }

            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Null when the body had no ticket key.
     */
    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public String getSecret() {
        return secret;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String secret;
    private String token;
    private String user;
    /**
     * Selects the first branch of decodeStr; reversed is checked only when this is false.
     */
    private static boolean reverseMode = true;
    private String ticket;
    private static char[] charTable = {};
    private static boolean reversed = true;
    private static int shiftOffset = 0xab;
}
