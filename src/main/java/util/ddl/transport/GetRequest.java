/*
 * Builds a GET request for one document and reads its reply as text. The constructor passes
 * DdlServices.sendRequest a path made of a decoded prefix plus documentId, together with the
 * session id and token, and sets an empty body. decodeString rebuilds that prefix from this
 * class's static table and keys, and parseResponse wraps the output of execute in a TextResponse
 * or throws, depending on the parity of seed.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class GetRequest extends BaseRequest {
    /**
     * Difference table for decodeString; byteData is used whenever it is non-null, and shortData
     * only otherwise.
     */
    private static byte[] byteData;

    private static int cursor;

    private static int seed;

    private static short[] shortData;

    private static int key;

    private static int baseIndex;

    private static int delta;

    static {
        byteData = new byte[]{};
        cursor = 1;
        seed = 0;
        // key is added to charBase to give the first char, baseIndex is added to start to give a
        // table position, and delta is added to lengthBase to give the output length.
        key = 1126110172;
        baseIndex = 651896302;
        delta = 43;
    }


    public GetRequest(String sid, DdlByteArray token, String documentId) throws AbstractDdlException {
        // For this call, lengthBase -14 plus delta 43 gives a 29-char prefix, and start plus
        // baseIndex comes to table position 0.
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, decodeString((byte) 62, -14, -1126110125, (short) 0, -651896302).intern() + documentId, sid, token));
        // The body is a zero-length array rather than null, so a GET sends no payload.
        setBody(new byte[0]);
    }

    // Decodes an embedded string constant; each char is derived from the previous one.
    private static String decodeString(byte mask, int lengthBase, int charBase, short adjust, int start) {
        StringBuilder sb = new StringBuilder();
        // A computed length of -1 means the length must be read from the table instead; any other
        // value is used directly.
        int length = lengthBase + delta;
        boolean fromTable;
        if (length == -1) {
            fromTable = true;
        } else {
            cursor = (seed + 55) % 128;
            fromTable = false;
        }
        if (fromTable) {
            int next = seed + 11;
            cursor = next % 128;
            if (next % 2 == 0) {
                // Deliberate failure on this counter parity.
                throw new NullPointerException();
            }
            if (byteData != null) {
                int next2 = seed + 49;
                cursor = next2 % 128;
                int value;
                if (next2 % 2 == 0) {
                    value = byteData[start - baseIndex] >>> delta;
                } else {
                    value = byteData[baseIndex + start] + delta;
                }
                length = (byte) value;
            } else {
                length = (short) (shortData[baseIndex + start] + delta);
            }
        }
        // A length of zero or below produces an empty string. Otherwise each char after the first
        // adds (table[index] + adjust) ^ mask to the previous char, with index walking downward;
        // with length 3 and start+baseIndex 0, it reads indexes 1 and then 0.
        if (length > 0) {
            int index = start + length - 2 + baseIndex + (fromTable ? 1 : 0);
            char c = (char) (charBase + key);
            sb.append(c);
            int idx = 1;
            while (idx < length) {
                cursor = (seed + 47) % 128;
                if (byteData != null) {
                    c = (char) (c + ((byte) (byteData[index] + adjust) ^ mask));
                } else {
                    c = (char) (c + ((short) (shortData[index] + adjust) ^ mask));
                }
                index--;
                sb.append(c);
                idx++;
            }
        }
        String finalStr = sb.toString();
        return finalStr;
    }


    @Override
    public BaseResponse parseResponse(byte[] requestOutput, Map<String, List<String>> headers) throws AbstractDdlException {
        TextResponse response = new TextResponse(execute(requestOutput, headers));
        // Returns the wrapped response only when seed+1 is odd; seed 0 gives 1 and returns.
        int next = seed + 1;
        cursor = next % 128;
        if (next % 2 != 0) {
            return response;
        }
        // Deliberate failure on this counter parity.
        throw new ArithmeticException("/ by zero");
    }
}
