/*
 * Turns a RawResponse into a response that carries a Profile parsed from its JSON body. The
 * constructor stores status, headers and body in BaseResponse and rejects a status refused by
 * isValidStatus with ErrorStatusException. It then parses the body text and passes the JSONObject
 * to Profile.fromJson. On a JSONException it gets a class name and a message through reflective
 * calls named by decodeString, logs them with Logger.debugLog, and throws
 * BadServerResponseException. Every throwable leaving the constructor goes through rethrow.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class TextResponse extends BaseResponse {
    // region Variables
    private Profile profile = null;
    // endregion

    // region Lifecycle
    public TextResponse(@NonNull RawResponse response) throws AbstractDdlException {
        // super runs before the status check, so the base object holds the raw status, headers and
        // body even when this constructor then throws.
        super(response.getStatusCode(), response.getHeaders(), response.getBody());

        try {
            try {
                if (!isValidStatus(getStatusCode())) {
                    throw new ErrorStatusException(response);
                }

                // new String(byte[]) decodes with the platform default charset.
                final JSONObject jBody = new JSONObject(new String(response.getBody()));
                // profile stays null unless this line completes.
                profile = Profile.fromJson(jBody);
            } catch (JSONException jE) {
                // class name and message are looked up reflectively by encoded method names
                byte first = (byte) 0;
                byte second = (byte) (first + 1);
                Class<?> type;
                try {
                    // decodeString(0, 1, 1) gives stride 3, bias 103 and an 8-byte output buffer.
                    type = (Class<?>) Object.class.getMethod(decodeString(first, second, second), null).invoke(this, null);
                } catch (Throwable t) {
                    // Method.invoke wraps an exception thrown by the called method in
                    // InvocationTargetException. Unwrapping getCause rethrows the original, while
                    // reflection failures without a cause are rethrown as they are.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                String simpleName = type.getSimpleName();
                byte third = first;
                String message;
                try {
                    message = (String) JSONException.class.getMethod(decodeString(first, third, third), null).invoke(jE, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Logger.debugLog(simpleName, message);
                // The JSONException is kept as the cause, so the parse error is still reachable
                // from the thrown exception.
                throw new BadServerResponseException(jE);
            }
        } catch (Throwable undeclared) {
            // ErrorStatusException and BadServerResponseException also pass through here, and
            // rethrow throws them unchanged.
            throw rethrow(undeclared);
        }
    }
    // endregion

    static {
        counter = 193;
    }

    // Decodes a string from the static byte table.
    private static String decodeString(short multiplier, short length, int size) {
        int stride = 10 - (length * 7);
        int bias = 103 + (multiplier * 3);
        byte[] source = TextResponse.emptyBytes;
        // The output length falls by two for each unit of size, so size 0 gives 10 bytes and size
        // 1 gives 8.
        int outputLength = 10 - (size * 2);
        byte[] byteBuffer = new byte[outputLength];
        int readIndex = outputLength - 1;
        int value = 0;
        int writeIndex;
        int n = 0;
        int m = 0;
        int savedIndex = 0;
        boolean cond;
        if ((source == null)) {
            savedIndex = stride;
            writeIndex = 0;
            n = bias;
            m = readIndex;
            cond = true;
        } else {
            value = bias;
            writeIndex = 0;
            cond = false;
        }
        while (true) {
            if (cond) {
                int step = readIndex;
                readIndex = m;
                value = n - step - 4;
                stride = savedIndex;
                cond = false;
                continue;
            }

            byteBuffer[writeIndex] = ((byte) value);
            // The loop ends once the byte at the current end index has been written. Each later
            // byte comes from the previous value and the next source byte.
            if ((writeIndex == readIndex)) {
                break;
            }
            int advanced = stride + 1;
            m = readIndex;
            readIndex = source[advanced];
            n = value;
            savedIndex = advanced;
            writeIndex = writeIndex + 1;
            cond = true;
        }
        // String(byte[], int) with hibyte 0 maps each byte to the char with the same low 8 bits
        // and a zero high byte, with no charset involved.
        return new String(byteBuffer, 0);
    }

    /**
     * The unchecked cast is erased, so the original Throwable is thrown even when it is a checked
     * exception the caller does not declare. The RuntimeException return type only lets callers
     * write throw rethrow(...) for flow analysis, because the method never returns.
     */
    private static <T extends Throwable> java.lang.RuntimeException rethrow(Throwable t) throws T {
        throw ((T) t);
    }

    public Profile getProfile() {
        // Besides returning the parsed profile, which is null if parsing never ran, this updates
        // stateIndex from phase.
        int tmpState = phase + 83;
        stateIndex = tmpState % 128;
        if ((tmpState % 2 == 0)) {
            return profile;
        }
        Profile current = profile;
        try {
            int length = ((Object[]) null).length;
            return current;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static int phase = 1;

    private static int counter;

    private static final byte[] emptyBytes = new byte[]{};

    private static int stateIndex;
}
