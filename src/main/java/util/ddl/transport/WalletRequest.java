/*
 * Builds the wallet-list request and turns its reply into a WalletListResponse. The constructor
 * asks DdlServices.sendRequest for a GET on a target that decodeString builds, passes the result
 * to BaseRequest with 2 and an empty string, then sets an empty body. parseResponse runs the reply
 * bytes and headers through execute and hands the result to WalletListResponse, which parses the
 * wallet map or throws.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class WalletRequest extends BaseRequest {
    /**
     * Subtracted from every shifted character in decodeString.
     */
    private static int xorMask = 175;
    private static int stateB2 = 0;
    private static int stateD = 1;

    public WalletRequest(String sessionId, DdlByteArray token) throws AbstractDdlException {
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, decodeString(12, 271, true, 26, "").intern(), sessionId, token));
        // The body is set to an empty array rather than left unset.
        setBody(new byte[0]);
    }

    // Shifts, rotates and optionally reverses the characters of the given data.
    private static String decodeString(int order, int keySize, boolean reversed, int length, String data) {
        stateB2 = (stateD + 55) % 128;
        Object source = data;
        if (data != null) {
            stateD = (stateB2 + 31) % 128;
            source = data.toCharArray();
            int mark = stateB2 + 31;
            stateD = mark % 128;
            if (mark % 2 == 0) {}
        }
        char[] chars = (char[]) source;
        char[] chars1 = new char[length];
        stateD = (stateB2 + 33) % 128;
        int i = 0;
        while (true) {
            int more;
            if (i < length) {
                more = 1;
            } else {
                more = 0;
            }
            if (more == 0) {
                break;
            }
            int mark = stateD + 121;
            stateB2 = mark % 128;
            if (mark % 2 != 0) {
                chars1[i] = (char) (keySize >> chars[i]);
                chars1[i] /= xorMask;
                i += 85;
                continue;
            }
            // Each character is shifted by keySize - xorMask, e.g. 271 - 175 = 96.
            chars1[i] = (char) (chars[i] + keySize);
            chars1[i] -= xorMask;
            i++;
        }

        int sh;
        // A positive order rotates the characters left by order places: with length 5 and order 2,
        // abcde becomes cdeab; zero or negative skips the rotation.
        if (order > 0) {
            sh = 93;
        } else {
            sh = 27;
        }
        if (sh == 93) {
            char[] out = new char[length];
            System.arraycopy(chars1, 0, out, 0, length);
            int split = length - order;
            System.arraycopy(out, 0, chars1, split, order);
            System.arraycopy(out, order, chars1, 0, split);
        }
        // Reversal runs after the rotation, so cdeab becomes baedc.
        if (reversed) {
            char[] out = new char[length];
            int position = 0;
            while (true) {
                int more;
                if (position < length) {
                    more = 1;
                } else {
                    more = 0;
                }
                if (more != 1) {
                    stateD = (stateB2 + 27) % 128;
                    chars1 = out;
                    break;
                }
                out[position] = chars1[length - position - 1];
                position++;
            }
        }
        return new String(chars1);
    }

    @Override
    public BaseResponse parseResponse(byte[] response, Map<String, List<String>> headers) throws AbstractDdlException {
        // A rejected status or unparseable body makes the WalletListResponse constructor throw, so
        // a returned response always holds a parsed map.
        WalletListResponse res = new WalletListResponse(execute(response, headers));
        int mark = stateB2 + 11;
        stateD = mark % 128;
        int branch;
        if (mark % 2 == 0) {
            branch = 13;
        } else {
            branch = 30;
        }
        if (branch != 13) {
            return res;
        }
        try {
            int count = ((Object[]) null).length;
            return res;
        } catch (Throwable e) {
            throw e;
        }
    }
}
