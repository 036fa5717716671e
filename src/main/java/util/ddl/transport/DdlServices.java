/*
 * Builds session, header and HTTP requests from the first configuration record that the shared app
 * context holds. Each public builder calls findFirstConfig, checks the record fields it needs, and
 * hands the record to the RequestFactory singleton. If the record or one of those fields is null,
 * it throws GeneralException with a message built by decode. The decode helper maps input codes
 * through a static table, and sneakyThrow lets its checked failures escape as unchecked ones.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;

/**
 * Helper that builds requests from the first known configuration.
 */
public class DdlServices {

    /**
     * When true, decode takes the byte branch and never reaches the other two; fromChars matters
     * only when this is false, and the int-code branch runs only when both are false.
     */
    private static boolean fromBytes = true;
    /**
     * Subtracted from every table entry before the result is cast to a char.
     */
    private static int shift = 26;
    private static boolean fromChars = true;
    private static char[] table = {};

    /**
     * Builds a session request for the first known configuration or fails otherwise.
     */
    public static ResponseFactory fetchClient() throws AbstractDdlException {
        InMemoryConfiguration.ConfigRecord configRecord = findFirstConfig();

        // A session request needs only value here; name is not checked, unlike in
        // buildHeaderRequest.
        if (configRecord != null && configRecord.value != null) {
            ResponseFactory response = RequestFactory.getInstance().buildClient(configRecord);
            return response;
        } else
            throw new GeneralException(decode(null, null, 127, "").intern());
    }

    /**
     * Builds a header request for the first known configuration or fails otherwise.
     */
    public static HeaderRequest buildHeaderRequest() throws AbstractDdlException {
        InMemoryConfiguration.ConfigRecord configRecord = findFirstConfig();
        // A header request requires both value and name to be non-null.
        if (configRecord != null && configRecord.value != null && configRecord.name != null) {
            return RequestFactory.getInstance().buildHeaderRequest(configRecord);
        } else
            throw new GeneralException(decode(null, null, 127, "").intern());
    }

    /**
     * Builds an HTTP request for the first known configuration or fails otherwise.
     */
    public static SecureRequest sendRequest(DdlReqMethod method, String address, String requestId, DdlByteArray data) throws AbstractDdlException {

        InMemoryConfiguration.ConfigRecord configRecord = findFirstConfig();
        // Only name is checked for HTTP requests; method, address, requestId and data go to the
        // factory unchanged.
        if (configRecord != null && configRecord.name != null) {
            SecureRequest req = RequestFactory.getInstance().buildHttpRequest(configRecord, method, address, requestId, data);
            return req;
        }

        throw new GeneralException(decode(null, null, 127, "").intern());

    }

    /**
     * Find a first available configuration.
     *
     * @return a configuration record, or {@code null} if none is known.
     */
    @Nullable
    public static InMemoryConfiguration.ConfigRecord findFirstConfig() {
        // The map entry is cast to a list without a check. Only index 0 is ever used, so later
        // records are ignored by all three builders.
        List<InMemoryConfiguration.ConfigRecord> configRecordList = (List<InMemoryConfiguration.ConfigRecord>) AppContext.getInstance().getConfigs().get(decode(null, null, 127, "").intern());
        if (!configRecordList.isEmpty())
            return configRecordList.get(0);
        return null;
    }

    /**
     * Because T is inferred as an unchecked type at the call site, any Throwable is rethrown
     * without being declared. The RuntimeException return type lets callers write "throw
     * sneakyThrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
        //noinspection unchecked
        throw ((T) x);
    }

    /**
     * Decodes an obfuscated string constant by reversing its codes and mapping them through the lookup table.
     */
    private static String decode(int[] codes, String chars, int offset, String encoded) {
        try {
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] characters = chars != null ? chars.toCharArray() : null;
            if (fromBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Input is read from last to first, so the output is reversed: for length 3,
                    // result[0] comes from bytes[2]. The table index is the signed byte plus
                    // offset, so byte -5 with offset 127 reads table[122].
                    result[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                }
                return new String(result);
            }
            if (fromChars) {
                int length = characters.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Unlike the byte branch, the offset is subtracted here, and again in the
                    // int-code branch.
                    result[i] = (char) (table[characters[length - 1 - i] - offset] - shift);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
            }
            return new String(result);
        } catch (Throwable t) {
            // Encoding failures, null arrays and table index errors are all rethrown unchanged
            // through sneakyThrow.
            throw sneakyThrow(t);
        }
    }
}
