/*
 * Wraps the raw HTTP response of an authentication call and pulls a session id, a token and an
 * optional reference out of its JSON body, or throws when the status is rejected. The constructor
 * copies status, headers and body into the base response, logs the status, and then either parses
 * the body or raises an error-status exception. JSON key names are rebuilt at runtime by decode,
 * which passes each pair of ints through BlowfishCore with a copy of keyTable. The static counters
 * cursor and seed are rewritten as methods run, and two getters return or throw based on their
 * parity, so what a call yields depends on which calls came before it.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSession extends BaseResponse {
    /**
     * Shared by every instance and kept in 0..127 by the % 128 steps; seed starts at 1 and cursor
     * at 0.
     */
    private static int cursor;

    /**
     * decode clones this table before each use, so the block routine works on its own copy rather
     * than on the shared array.
     */
    private static int[] keyTable;

    private static int seed;

    static {
        keyTable = new int[]{};
        cursor = 0;
        seed = 1;
    }


    private String reference;

    private String sessionId;

    private String token;

    public AuthSession(@NonNull RawResponse rawResponse) throws AbstractDdlException {
        super(rawResponse.getStatusCode(), rawResponse.getHeaders(), rawResponse.getBody());
        Logger.warnLog(decode(new int[]{}, 21).intern(), String.valueOf(getStatusCode()));
        // The status is checked only after super has filled the base fields, so a rejected status
        // can still report getErrorMessage alongside the status code.
        if (isValidStatus(getStatusCode())) {
            parseBody(getBody());
        } else {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }

    // Decodes an embedded string constant, two ints (four chars) per block.
    private static String decode(int[] source, int size) {
        // Each int holds two chars, the high 16 bits first and then the low 16 bits, so k steps by
        // 2 and output index k<<1 receives four chars per block; a source of 4 ints yields 8
        // chars, and size must not exceed twice source.length for the final String constructor.
        char[] chars = new char[4];
        char[] output = new char[source.length << 1];
        int[] keys = keyTable.clone();
        int k = 0;
        while (k < source.length) {
            cursor = (seed + 109) % 128;
            chars[0] = (char) (source[k] >> 16);
            chars[1] = (char) (source[k] >> 0);
            chars[2] = (char) (source[k + 1] >> 16);
            chars[3] = (char) (source[k + 1] >> 0);
            BlowfishCore.encryptBlock(chars, keys, false);
            output[k << 1] = chars[0];
            output[(k << 1) + 1] = chars[1];
            output[(k << 1) + 2] = chars[2];
            output[(k << 1) + 3] = chars[3];
            k += 2;
            seed = (cursor + 15) % 128;
        }
        return new String(output, 0, size);
    }


    private void parseBody(byte[] response) throws BadServerResponseException {
        try {
            // The bytes are turned into text with the platform default charset before JSON
            // parsing.
            JSONObject json = new JSONObject(new String(response));
            // getString throws JSONException for a missing or non-string key, which the catch
            // below turns into BadServerResponseException; only the reference key is optional,
            // guarded by has.
            sessionId = json.getString(decode(new int[]{}, 14).intern());
            token = json.getString(decode(new int[]{}, 20).intern());
            if (json.has(decode(new int[]{}, 15).intern())) {
                // The parity of seed+27 selects which decoded key the reference is read from; with
                // seed 1, next is 28, which is even, so the first branch runs.
                int next = seed + 27;
                cursor = next % 128;
                if (next % 2 == 0) {
                    reference = json.getString(decode(new int[]{}, 15).intern());
                } else {
                    reference = json.getString(decode(new int[]{}, 104).intern());
                }
            }
            cursor = (seed + 67) % 128;
        } catch (JSONException e) {
            throw new BadServerResponseException(e);
        }
    }

    public String getSessionId() {
        // A value is returned only when seed+27 is even; seed 1 gives 28 and returns sessionId,
        // while seed 0 gives 27 and throws.
        int next = seed + 27;
        cursor = next % 128;
        if (next % 2 == 0) {
            return sessionId;
        }
        // Deliberate failure on this counter parity.
        throw new NullPointerException();
    }

    public String getToken() {
        // Always returns the stored token, but advances cursor and then seed from it along the
        // way.
        cursor = (seed + 63) % 128;
        String token = this.token;
        seed = (cursor + 17) % 128;
        return token;
    }

    public String getReference() {
        // The value returned is whether cursor+61 is odd: cursor 0 gives 61 and returns, cursor 1
        // gives 62 and throws. The result is null when the body had no reference key.
        seed = (cursor + 121) % 128;
        String reference = this.reference;
        int next = cursor + 61;
        seed = next % 128;
        if (next % 2 == 0) {
            // Deliberate failure on this counter parity.
            throw new NullPointerException();
        }
        return reference;
    }
}
