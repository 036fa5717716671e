/*
 * Sends a DELETE with an empty body through DdlServices.sendRequest in the constructor. Its path
 * comes from formatting a decoded template with the session id and the coFunctionId. The reply is
 * run through BaseRequest.execute and wrapped in a StatusResponse, which throws on a status it
 * does not accept. decode rebuilds the template from its arguments and the static fields shift,
 * offset and seed. The static initializer sets these before any constructor runs.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

/**
 * DELETE request sent with an empty body.
 */

public class MessengerDeleteRequest extends BaseRequest {

    public MessengerDeleteRequest(String sid, DdlByteArray token, String coFunctionId) throws AbstractDdlException {
        // The session id is used twice: as a template argument and as the sid of the request.
        super(1, "", DdlServices.sendRequest(DdlReqMethod.DELETE, String.format(decode((byte) 0, -105, -745654630, (short) 0, -1980136943).intern(), sid, coFunctionId), sid, token));
        setBody(new byte[0]);
    }

    /*
     * The response throws if its status code is not valid.
     */
    @Override
    public BaseResponse parseResponse(byte[] responseBytes, Map<String, List<String>> responseHeaders) throws AbstractDdlException {
        return new StatusResponse(execute(responseBytes, responseHeaders));
    }
    private static short[] encodedShorts;
    private static int seed = 745654677;
    private static byte[] keyBytes = {};
    private static int offset = 0;
    private static int shift = 0;

    static {
        // The static initializer overrides the declared zeros, and decode depends on these values.
        shift = 104;
        offset = 1980136943;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(byte key, int dataLength, int prevCharacter, short firstValue, int startIndex) {
        StringBuilder builder = new StringBuilder();
        // The length is dataLength + shift; the constructor's -105 plus 104 gives -1, which
        // selects the table path below.
        int length = dataLength + MessengerDeleteRequest.shift;
        // A length of -1 means the real length is stored in the table
        boolean lengthFromTable = length == -1;
        // When the length comes from the table, it is the entry at offset + startIndex plus shift,
        // taken from keyBytes unless keyBytes is null; with the constructor's arguments that index
        // is 0.
        if (lengthFromTable) {
            if (keyBytes == null) {
                length = (short) (encodedShorts[offset + startIndex] + shift);
            } else {
                length = (byte) (keyBytes[offset + startIndex] + shift);
            }
        }
        if (length > 0) {
            // Later chars read slots from offset + startIndex + length - 1 down to offset +
            // startIndex + 1, so the length slot is never read as a char.
            int idx = startIndex + length - 2 + offset + (lengthFromTable ? 1 : 0);
            // The first char depends only on prevCharacter and seed. Each later char adds the next
            // table value, offset by firstValue and XORed with key, to the previous char.
            char current = (char) (prevCharacter + MessengerDeleteRequest.seed);
            builder.append(current);
            for (int k = 1; k < length; k++) {
                if (keyBytes != null) {
                    current = (char) (current + ((byte) (keyBytes[idx] + firstValue) ^ key));
                } else {
                    current = (char) (current + ((short) (encodedShorts[idx] + firstValue) ^ key));
                }
                idx--;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
