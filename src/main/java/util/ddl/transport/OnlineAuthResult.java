/*
 * Wraps a raw server response. The constructor passes status, headers and body to BaseResponse,
 * rejects an invalid status with ErrorStatusException, and parses the body as JSON into an
 * OnlineAuthRequest returned by getRequest. When the body is not valid JSON, it obtains a class
 * and a message through reflective calls, logs them, and throws BadServerResponseException
 * wrapping the JSONException.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.OnlineAuthenticationRequest;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAuthResult extends BaseResponse {
    private OnlineAuthenticationRequest request;

    public OnlineAuthResult(@NonNull final RawResponse rawResponse) throws AbstractDdlException {
        super(rawResponse.getStatusCode(), rawResponse.getHeaders(), rawResponse.getBody());
        if (!isValidStatus(getStatusCode())) {
            throw new ErrorStatusException(rawResponse);
        }
        try {
            // new String(byte[]) decodes the body with the platform default charset.
            request = OnlineAuthRequest.fromJson(new JSONObject(new String(rawResponse.getBody())));
        } catch (JSONException e) {
            final Class<?> responseClass;
            try {
                // Invokes a no-argument Object method, whose name comes from decodeString, on this
                // response. Method.invoke wraps failures of the called method in
                // InvocationTargetException, so the catch rethrows the cause when one exists.
                responseClass = (Class<?>) Object.class.getMethod(decodeString((short) 0, (short) 0, 1), new Class[0]).invoke(this, new Object[0]);
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            final String simpleName = responseClass.getSimpleName();
            final String message;
            try {
                // Both seeds are derived from an entry of emptyBytes, so the method name looked up
                // on the JSONException depends on that table.
                final byte lengthSeed = (byte) (emptyBytes[4] - 1);
                final byte valueSeed = (byte) (lengthSeed - 1);
                message = (String) JSONException.class.getMethod(decodeString(lengthSeed, valueSeed, valueSeed), new Class[0]).invoke(e, new Object[0]);
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }

            // The logged tag is the simple name of the class returned by the first reflective
            // call.
            Logger.debugLog(simpleName, message);
            throw new BadServerResponseException(e);
        }
    }

    /**
     * Decodes a string from the encoded byte table; each byte adds to the previous character.
     */
    @SuppressWarnings("deprecation")
    private static String decodeString(short lengthSeed, short valueSeed, int indexSeed) {
        // The output has lengthSeed * 2 + 8 bytes, for example 12 when lengthSeed is 2. Each byte
        // after the first adds the next table entry minus 4 to the previous value, with reads
        // starting at index 11 - indexSeed * 7. The deprecated String constructor with high byte 0
        // maps each byte to the char with that low byte.
        int index = 10 - indexSeed * 7;
        int value = 103 - valueSeed * 3;
        final byte[] decoded = new byte[lengthSeed * 2 + 8];
        final int last = decoded.length - 1;
        int position = 0;
        while (true) {
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            index++;
            value = value + emptyBytes[index] - 4;
            position++;
        }
    }

    private static final byte[] emptyBytes = {};

    public OnlineAuthenticationRequest getRequest() {
        return request;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
