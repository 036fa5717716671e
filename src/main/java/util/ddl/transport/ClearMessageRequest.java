/*
 * Builds a DELETE request for a path made of decoded segments, the filter and the uid, and sends
 * it through DdlServices.sendRequest with the session id and token. It then sets an empty body.
 * parseResponse wraps the result of execute in a DdlRawResponse. Three static fields are shared by
 * every instance and thread: decodeString and parseResponse read them to pick a branch and update
 * them on every call.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

/**
 * DELETE request with an empty body; the response only carries a status.
 */
public class ClearMessageRequest extends BaseRequest {

    /**
     * stateSeed and stateIndex feed each other across calls. Starting from stateSeed 1 and
     * stateIndex 0, decodeString computes step 59, which is odd, so it continues and sets
     * stateSeed to 59. Its loop then sets stateIndex to 70, which is even, so the next step, 129,
     * is odd again.
     */
    private static int stateSeed = 1;
    private static long keyMask = -669285702290388238L;
    private static int stateIndex;

    public ClearMessageRequest(String sid, DdlByteArray token, String filter, String uid) throws
            AbstractDdlException {
        // The path is built and the request sent while the superclass constructor arguments are
        // evaluated. The body is set afterwards.
        super(2, "", DdlServices.sendRequest(DdlReqMethod.DELETE, buildPath(filter, uid), sid, token));
        setBody(new byte[0]);
    }

    private static String buildPath(String filter, String uid) {
        StringBuilder builder = new StringBuilder();
        // The path is a decoded segment, then the filter, then a second decoded segment, then the
        // uid. A null filter or uid is appended by StringBuilder as the text "null".
        builder.append(decodeString("")
                .intern());
        builder.append(filter);
        builder.append(decodeString("")
                .intern());
        builder.append(uid);
        return builder.toString();
    }

    // The first char is the key; every following char is XORed with its index times the key and the mask.
    private static String decodeString(String s) {
        Object value = s;
        int marker;
        if (value != null) {
            marker = 31;
        } else {
            marker = 50;
        }
        if (marker == 31) {
            int step = stateIndex + 59;
            stateSeed = step % 128;
            int check;
            // An even step takes the branch that reads the length of a null array, and the
            // resulting NullPointerException is rethrown to the caller. With the values traced
            // above, step stays odd while stateSeed stays odd.
            if (step % 2 == 0) {
                check = 99;
            } else {
                check = 49;
            }
            if (check != 49) {
                value = ((String) value).toCharArray();
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                value = ((String) value).toCharArray();
            }
        }
        char[] chars = (char[]) value;
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        int pos = 1;
        while (true) {
            int done;
            if (pos < chars.length) {
                done = 0;
            } else {
                done = 1;
            }
            if (done != 0) {
                return new String(result);
            }
            // stateIndex becomes stateSeed plus 11 modulo 128. An odd stateSeed therefore gives an
            // even stateIndex, which keeps the next step odd.
            stateIndex = (stateSeed + 11) % 128;
            // The char cast keeps only the low 16 bits of the XOR result, so only the low 16 bits
            // of keyMask affect the output.
            result[pos - 1] = (char) (chars[pos] ^ pos * key ^ keyMask);
            pos++;
        }
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws
            AbstractDdlException {
        DdlRawResponse response = new DdlRawResponse(execute(body, headers));
        // With stateSeed odd, as traced above, step is even and no exception is thrown. For
        // example, stateSeed 59 gives step 80, and stateIndex becomes 80.
        int step = stateSeed + 21;
        stateIndex = step % 128;
        int odd;
        if (step % 2 != 0) {
            odd = 1;
        } else {
            odd = 0;
        }
        if (odd != 0) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return response;
    }
}
