/*
 * Copies a raw response into the base response, logs its body at warn level tagged with a class
 * name obtained by reflection, and then throws ErrorResponseStatusException when isValidStatus
 * rejects the status. A private helper builds the reflected method name from a byte array. A
 * generic rethrow lets any exception leave the constructor without being wrapped.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

public class StatusVerifiedResponse extends BaseResponse {
    private static final byte[] DATA = {};
    private static int marker = 153;

    public StatusVerifiedResponse(@NonNull RawResponse rawResponse) throws AbstractDdlException {
        super(rawResponse.getStatusCode(), rawResponse.getHeaders(), rawResponse.getBody());
        try {
            byte zero = (byte) 0;
            Class type;
            try {
                type = (Class) Object.class.getMethod(decode(zero, zero, (byte) zero), null).invoke(this, null);
            } catch (Throwable e) {
                // Reflection wraps failures of the invoked method, so that method's own exception
                // is rethrown in place of the wrapper when one is present.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Logging runs before the status check, so the bodies of rejected responses are logged
            // as well.
            Logger.warnLog(type.getSimpleName(), new String(getBody()));
            if (isValidStatus(getStatusCode())) {
                return;
            }
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        } catch (Throwable undeclared) {
            // This also catches the status exception thrown just above and rethrows it unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string constant from DATA.
    private static String decode(byte lengthKey, int valueKey, short indexKey) {
        // With every key zero, as in the constructor, this gives length 8, a start value of 103
        // and a data index of 4.
        int length = 8 - lengthKey * 4;
        int value = valueKey * 4 + 103;
        int index = indexKey * 2 + 4;
        byte[] data = StatusVerifiedResponse.DATA;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (data == null) {
            value = last - index - 4;
            index++;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value - data[index] - 4;
            index++;
            pos++;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
