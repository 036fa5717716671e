/*
 * Builds a POST request whose path is a decoded prefix followed by accountId, and passes the
 * result of DdlServices.sendRequest, made with sessionId and token, to BaseRequest. The
 * constructor then adds one default header and a JSON body that carries ecToken. A JSONException
 * while building the body is logged with a reflectively obtained class name and message, then
 * rethrown as GeneralException. Every string constant comes from decode or decodeKey, which read
 * the static values set in the static initializer. parseResponse wraps the inherited execute
 * result in a StatusVerifiedResponse.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request with a JSON body.
 */

public class SendAuthenticationRequest extends BaseRequest {

    public SendAuthenticationRequest(final String sessionId, final DdlByteArray token, String accountId,
            final String ecToken) throws AbstractDdlException {
        // The third argument is what DdlServices.sendRequest returns, and any AbstractDdlException
        // it throws leaves the constructor unchanged. String concatenation turns a null accountId
        // into the text "null" in the path.
        super(2, "",
                DdlServices.sendRequest(DdlReqMethod.POST, decode((byte) 60, -74, -1131118047, (short) 62, -1883067989).intern() + accountId,
                        sessionId, token));
        // The header name and its one value both come from decode; the value list is a one-element
        // list that cannot be modified.
        addDefaultHeader(decode((byte) -88, -74, -1131118027, (short) -63, -1883067955).intern(),
                Collections.singletonList(
                        decode((byte) 100, -74, -1131117997, (short) 108, -1883067943).intern()));
        // If building the body fails, the constructor throws, so no caller ever receives a request
        // that has a header but no body.
        try {
            setBody(buildJsonBody(ecToken));
        } catch (JSONException e) {
            Class<?> type;
            try {
                // Invokes a no-argument Object method, chosen by name, on this and casts its
                // result to Class; only its simple name is used below.
                type = (Class<?>) Object.class.getMethod(decodeKey((byte) 0, (byte) 0, (byte) -1)).invoke(this);
            } catch (Throwable t) {
                // Reflection reports an exception thrown by the invoked method as the cause of its
                // own exception, so the cause is rethrown when present and the reflective failure
                // otherwise.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(t);
            }
            String name = type.getSimpleName();
            String message;
            try {
                // With sizeC at 155, sizeC & 5 is 1, so decodeKey receives 1, 0 and 6; the invoked
                // no-argument JSONException method's result is cast to String.
                message = (String) JSONException.class.getMethod(decodeKey((byte) (sizeC & 5), (byte) ((sizeC & 5) - 1), (byte) (((sizeC & 5) - 1) | 6))).invoke(e);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(t);
            }
            Logger.debugLog(name, message);
            // The JSONException becomes the cause of the GeneralException.
            throw new GeneralException(e);
        }
    }

    @NonNull
    private byte[] buildJsonBody(final String ecToken) throws JSONException {
        final JSONObject jsonBody = new JSONObject();
        jsonBody.put(decode((byte) -114, -74, -1131117997, (short) 122, -1883067927).intern(),
                ecToken);
        // getBytes encodes with the platform default charset.
        return jsonBody.toString().getBytes();
    }
    private static byte[] encodedBytes;
    private static short[] encodedShorts;
    private static int sizeA = 0;
    private static int sizeB = 0;
    private static final byte[] emptyBytes;
    private static int sizeC = 0;
    private static int sizeD;

    static {
        // The field initializers above run first, in textual order, and set sizeA, sizeB and sizeC
        // to 0. These assignments must stay in this block, after them, or the zeroing would
        // overwrite them.
        initStatics();
        emptyBytes = new byte[0];
        sizeC = 155;
    }

    /**
     * Decodes an obfuscated method name.
     */
    private static String decodeKey(short dataLength, byte key, byte startIndex) {
        // The output is always an even length of at least 8 bytes: dataLength 0 gives 8 and 1
        // gives 10. The first byte is key * 2 + 103, and each later byte adds table[index] - 4,
        // starting at index startIndex + 5.
        byte[] arrayOfByte = new byte[dataLength * 2 + 8];
        int last = arrayOfByte.length - 1;
        int index = startIndex + 4;
        int value = key * 2 + 103;
        byte[] table = emptyBytes;
        if (table == null) {
            value = value + index - 4;
        }
        int position = 0;
        while (true) {
            arrayOfByte[position] = (byte) value;
            index++;
            if (position == last) {
                // With high byte 0, each char is its byte read as 0 to 255.
                return new String(arrayOfByte, 0);
            }
            position++;
            value = value + table[index] - 4;
        }
    }

    /**
     * sizeD is added to decode's result argument to index the table, and encodedShorts is read
     * only while encodedBytes is null.
     */
    static void initStatics() {
        sizeB = 1131118094;
        encodedBytes = new byte[0];
        sizeA = 73;
        sizeD = 1883067989;
    }

    @Override
    public BaseResponse parseResponse(final byte[] responseBytes,
            final Map<String, List<String>> responseHeaders) throws AbstractDdlException {
        // Any AbstractDdlException from the inherited execute propagates unwrapped.
        return new StatusVerifiedResponse(execute(responseBytes, responseHeaders));
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(byte k, int n, int s, short key, int result) {
        StringBuilder dst = new StringBuilder();
        // Every call in this class passes n = -74, and sizeA is 73, so count starts at -1 and the
        // length comes from the table.
        int count = n + sizeA;
        // A count of -1 means the real count is stored in the table
        boolean countFromTable = count == -1;
        if (countFromTable) {
            if (encodedBytes != null) {
                count = (byte) (encodedBytes[sizeD + result] + sizeA);
            } else {
                count = (short) (encodedShorts[sizeD + result] + sizeA);
            }
        }
        if (count > 0) {
            // The run is read backwards: position starts at its last entry and drops by one per
            // character, and a count stored in the table shifts the run one entry past it.
            int position = result + count - 2 + sizeD + (countFromTable ? 1 : 0);
            // Each later character adds (entry + key), cut to byte or short and XORed with k, to
            // the previous one; char arithmetic wraps modulo 65536.
            char current = (char) (s + sizeB);
            dst.append(current);
            for (int i = 1; i < count; i++) {
                if (encodedBytes != null) {
                    current = (char) (current + ((byte) (encodedBytes[position] + key) ^ k));
                } else {
                    current = (char) (current + ((short) (encodedShorts[position] + key) ^ k));
                }
                position--;
                dst.append(current);
            }
        }
        return dst.toString();
    }

    /**
     * Throws the given throwable without wrapping it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so even a checked throwable leaves unwrapped; the method never
        // returns, and its return type only lets callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }
}
