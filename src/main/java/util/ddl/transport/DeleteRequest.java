/*
 * Sends an HTTP DELETE through DdlServices.sendRequest to a path made from a filter and a uid, and
 * turns the reply into a DdlRawResponse. buildPath is evaluated as an argument to the superclass
 * constructor, so the path is built and sendRequest is called before the zero-length body is set.
 * decodeString produces the fixed path segments from the static charTable and shift set in the
 * static block. The static stateIndex and phase values are shared by decodeString and
 * parseResponse, so a call to one changes what the other computes next.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class DeleteRequest extends BaseRequest {

    public DeleteRequest(String sid, DdlByteArray token, String filter, String uid) throws AbstractDdlException {
        super(2, "", DdlServices.sendRequest(DdlReqMethod.DELETE, buildPath(filter, uid), sid, token));
        // The body is set to an empty array rather than left unset, so later code sees a present
        // but zero-length payload.
        setBody(new byte[0]);
    }

    private static String buildPath(String filter, String uid) {
        // The append order is fixed: decoded segment, filter, decoded segment, uid. A null filter
        // or uid is appended as the text "null" by StringBuilder rather than failing.
        StringBuilder builder = new StringBuilder();
        // intern() returns the canonical String instance for the decoded text; the characters
        // appended are the same either way.
        builder.append(decodeString((byte) 7, "", 29).intern());
        builder.append(filter);
        builder.append(decodeString((byte) 82, "", 15).intern());
        builder.append(uid);
        return builder.toString();
    }

    static {
        DeleteRequest.charTable = new char[]{};
        DeleteRequest.shift = 5;
    }

    private static char[] charTable;

    private static char shift;

    private static int stateIndex = 1;

    private static int phase;

    // Decodes a string pairwise through the static character table.
    private static String decodeString(byte multiplier, String val, int length) {
        boolean converted = (val != null);
        final char[] valChars = (converted) ? val.toCharArray() : null;
        final char[] table = DeleteRequest.charTable;
        final char shiftCode = DeleteRequest.shift;
        final char[] output = new char[length];
        // An odd length leaves one character without a partner, so the last character is first
        // decoded alone by subtracting multiplier. For length 29, index 28 is done here and i
        // becomes 28, leaving an even count for the pair loop.
        boolean cond = (length % 2) == 0;
        int i = length;
        int it = (cond) ? 1 : 0;
        int prevIdx;
        if ((it != 1)) {
            prevIdx = i - 1;
            output[prevIdx] = ((char) (valChars[prevIdx] - multiplier));
            i = prevIdx;
        }
        if ((i > 1)) {
            int tmpState = stateIndex + 83;
            phase = tmpState % 128;
            // The pair loop starts at index 0 when stateIndex + 83 is even and at 1 when it is
            // odd. phase keeps that sum modulo 128 for later calls.
            int next = (tmpState % 2 != 0) ? 1 : 0;
            while (true) {
                if ((next < i)) {
                    char l = valChars[next];
                    int nextIdx = next + 1;
                    char m = valChars[nextIdx];
                    // Each pair is handled in one of four ways. Equal characters are shifted back
                    // by multiplier. A shared remainder uses wrapped quotients. A shared quotient
                    // uses wrapped remainders. Otherwise quotients and remainders are crossed
                    // between the two characters. In the last three cases the results index table
                    // through IntMath.multiplyAdd.
                    boolean isEqual = l == m;
                    if ((isEqual != true)) {
                        int quoL = IntMath.divide(l, shiftCode);
                        int remL = IntMath.remainder(l, shiftCode);
                        int quoM = IntMath.divide(m, shiftCode);
                        int remM = IntMath.remainder(m, shiftCode);
                        isEqual = remL == remM;
                        if ((isEqual)) {
                            phase = (stateIndex + 45) % 128;
                            int step = IntMath.wrapIndex(quoL, shiftCode);
                            int n = IntMath.wrapIndex(quoM, shiftCode);
                            int p = IntMath.multiplyAdd(step, remL, shiftCode);
                            int q = IntMath.multiplyAdd(n, remM, shiftCode);
                            output[next] = table[p];
                            output[nextIdx] = table[q];
                        } else {
                            isEqual = quoL == quoM;
                            if ((isEqual)) {
                                int n = IntMath.wrapIndex(remL, shiftCode);
                                int p = IntMath.wrapIndex(remM, shiftCode);
                                int step = IntMath.multiplyAdd(quoL, n, shiftCode);
                                int q = IntMath.multiplyAdd(quoM, p, shiftCode);
                                output[next] = table[step];
                                output[nextIdx] = table[q];
                            } else {
                                int step = IntMath.multiplyAdd(quoL, remM, shiftCode);
                                int n = IntMath.multiplyAdd(quoM, remL, shiftCode);
                                output[next] = table[step];
                                output[nextIdx] = table[n];
                            }
                        }
                    } else {
                        output[next] = ((char) (l - multiplier));
                        output[nextIdx] = ((char) (m - multiplier));
                    }
                    // The index advances by two because each pass writes both next and nextIdx.
                    next += 2;
                } else {
                    break;
                }
            }
        }
        return new String(output);
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
        // The bytes and headers from execute are wrapped as a DdlRawResponse. stateIndex is then
        // recomputed from phase, which changes the loop start that the next decodeString call
        // chooses.
        DdlRawResponse result = new DdlRawResponse(execute(body, headers));
        int tmpState = phase + 125;
        stateIndex = tmpState % 128;
        boolean cond = (tmpState % 2 == 0);
        if ((cond)) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }
}
