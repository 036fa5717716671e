/*
 * Builds a request for any HTTP method on top of the fixed request from
 * DdlServices.buildHeaderRequest, carrying the method name in a header. The constructor sets the
 * caller's body, adds one header whose name comes from decode and whose only value is the method
 * name, and then copies the caller's headers. decode rebuilds that name from the static charArray
 * through copy, bit-unfold, rotate, reverse and shift steps in that order. parseResponse runs
 * execute and returns the raw response or throws, depending on the parity of cursor_val and
 * index_counter, which both methods update.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MethodRequest extends BaseRequest {
    private static char[] charArray;

    private static int cursor_val;

    private static int index_counter;

    static {
        charArray = new char[]{};
        cursor_val = 1;
        index_counter = 0;
    }

    public MethodRequest(@NonNull DdlReqMethod method, String url, Map<String, List<String>> headers, byte[] body) throws AbstractDdlException {
        super(99, url, DdlServices.buildHeaderRequest());
        setBody(body);

        // The method header is added before the caller's headers, and a null headers map simply
        // adds nothing more.
        addHeader(decode(true, new int[]{}, "").intern(), Collections.singletonList(method.toString()));

        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    // Decodes an embedded string constant: copy, unfold bits, rotate, optionally reverse, then shift.
    private static String decode(boolean reverse, int[] encoded, String raw) {
        try {
            int next = index_counter + 109;
            cursor_val = next % 128;
            if (next % 2 == 0) {
                // Deliberate failure on this counter parity.
                throw new NullPointerException();
            }
            byte[] rawBytes = null;
            if (raw != null) {
                rawBytes = raw.getBytes("ISO-8859-1");
            }
            // encoded must have at least four ints: the start offset into charArray, the length l,
            // the shift k and the rotation j. charArray must hold start+l chars, or arraycopy
            // throws.
            int word_index = encoded[0];
            int l = encoded[1];
            int k = encoded[2];
            int j = encoded[3];

            char[] chars = new char[l];
            System.arraycopy(charArray, word_index, chars, 0, l);

            // Each output char is 2*chars[i] + bit - previous output, where the bit is 1 when the
            // raw byte equals 1. For chars {3,5} and bits {1,0}, this gives 2*3+1-0=7 and then
            // 2*5+0-7=3.
            if (rawBytes != null) {
                char[] resultLocal = new char[l];
                char previous = '\0';
                for (int index_local = 0; index_local < l; index_local++) {
                    if (rawBytes[index_local] == 1) {
                        resultLocal[index_local] = (char) ((chars[index_local] << 1) + 1 - previous);
                    } else {
                        resultLocal[index_local] = (char) ((chars[index_local] << 1) - previous);
                    }
                    previous = resultLocal[index_local];
                }
                chars = resultLocal;
            }

            // Rotates left by j: with l 5 and j 2, "abcde" becomes "cdeab", because the first j
            // chars move to the end.
            if (j > 0) {
                char[] resultLocal1 = new char[l];
                System.arraycopy(chars, 0, resultLocal1, 0, l);
                System.arraycopy(resultLocal1, 0, chars, l - j, j);
                System.arraycopy(resultLocal1, j, chars, 0, l - j);
            }

            // The reversal runs after the rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                cursor_val = (index_counter + 13) % 128;
                char[] resultLocal2 = new char[l];
                for (int i = 0; i < l; i++) {
                    resultLocal2[i] = chars[l - i - 1];
                }
                cursor_val = (index_counter + 101) % 128;
                chars = resultLocal2;
            }

            // Subtracts encoded[2] from every char; a k of zero or below skips this step entirely.
            if (k > 0) {
                cursor_val = (index_counter + 13) % 128;
                int index_pos = 0;
                while (index_pos < l) {
                    chars[index_pos] -= encoded[2];
                    index_pos++;
                    index_counter = (cursor_val + 113) % 128;
                }
            }

            return new String(chars);
        } catch (Throwable t) {
            // Checked exceptions, such as one from getBytes, are rethrown unchanged through
            // sneakyThrow instead of being wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public BaseResponse parseResponse(byte[] responseData, Map<String, List<String>> headers) throws AbstractDdlException {
        // With cursor_val 1, next is 16 and even, so execute runs; index_counter then becomes 16,
        // and 16+45 is 61, which is odd, so the response is returned.
        int next = cursor_val + 15;
        index_counter = next % 128;
        if (next % 2 == 0) {
            RawResponse response = execute(responseData, headers);
            int after = index_counter + 45;
            cursor_val = after % 128;
            if (after % 2 != 0) {
                return response;
            }
            // Deliberate failure on this counter parity.
            throw new ArithmeticException("/ by zero");
        }
        execute(responseData, headers);
        // Deliberate failure on this counter parity.
        throw new NullPointerException();
    }
}
