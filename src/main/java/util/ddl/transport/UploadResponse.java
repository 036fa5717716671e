/*
 * Wraps the raw reply to an upload. It stores status, headers and body through BaseResponse and
 * logs the body with Logger.warnLog under a class name fetched reflectively through decodeString.
 * It throws ErrorResponseStatusException with getErrorMessage() when isValidStatus rejects the
 * status. Logging comes before the status check, so failed uploads are logged too. Any throwable
 * leaving the constructor passes through rethrow unchanged.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

public class UploadResponse extends BaseResponse {

    public UploadResponse(@NonNull RawResponse response) throws AbstractDdlException {
        super(response.getStatusCode(), response.getHeaders(), response.getBody());

        try {
            // class name is looked up reflectively by an encoded method name
            byte first = (byte) 0;
            byte second = first;
            Class<?> type;
            try {
                // decodeString(0, 0, 0) gives an 8-byte buffer, a read start of 4 and a first byte
                // value of 103.
                type = (Class<?>) Object.class.getMethod(decodeString(first, second, second), null).invoke(this, null);
            } catch (Throwable t) {
                // Exceptions from the invoked method come wrapped in InvocationTargetException, so
                // the cause is rethrown in its place.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // The body is turned into text with the platform default charset before logging.
            Logger.warnLog(type.getSimpleName(), new String(getBody()));

            if (!isValidStatus(getStatusCode())) {
                throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a string from the static byte table.
    private static String decodeString(byte length, int multiplier, int divisor) {
        // multiplier sets the first read index, length sets the buffer size and divisor sets the
        // first byte value, as traced in the else branch below.
        int flag = 4 + (multiplier * 4);
        int bufferSize = 8 + (length * 2);
        byte[] source = UploadResponse.emptyBytes;
        byte[] buffer = new byte[bufferSize];
        int limit = bufferSize - 1;
        int current;
        int seed = 0;
        int next = 0;
        int index = 0;
        int pos = 0;
        boolean cond;
        if ((source == null)) {
            current = limit;
            seed = flag;
            next = 0;
            cond = true;
        } else {
            index = flag;
            flag = 103 - (divisor * 2);
            current = limit;
            pos = 0;
            cond = false;
        }
        while (true) {
            if (cond) {
                flag = (flag + limit) - 4;
                pos = next;
                index = seed + 1;
                cond = false;
                continue;
            }

            // Bytes are written from index 0 upward. The loop stops after writing at current,
            // which is the last index of the buffer.
            buffer[pos] = ((byte) flag);
            if ((pos == current)) {
                break;
            }
            limit = source[index];
            seed = index;
            next = pos + 1;
            cond = true;
        }
        // The hibyte 0 constructor maps each byte directly to a char without a charset.
        return new String(buffer, 0);
    }

    /**
     * Lets a checked Throwable escape the constructor undeclared; it never returns normally.
     */
    private static <T extends Throwable> java.lang.RuntimeException rethrow(Throwable t) throws T {
        throw ((T) t);
    }

    private static int seedValue = 64;

    private static final byte[] emptyBytes = new byte[]{};
}
