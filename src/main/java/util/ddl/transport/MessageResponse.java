/*
 * Turns a raw response into one DWMessage. A status rejected by isValidStatus raises
 * ErrorStatusException. Otherwise the body is parsed as a JSON object and passed to
 * JwtMessage.parse. A JSONException or ParseException is logged, using a reflected Class's simple
 * name as the tag and a message read reflectively from the exception through a decoded method
 * name, then wrapped in BadServerResponseException. decodeString decodes those names from
 * keyBytes. getDWMessage returns the parsed message and updates the static counters.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DWMessage;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response whose body is a JSON object describing a single message.
 */
public class MessageResponse extends BaseResponse {

    private static int keySeed = 1;
    private static final byte[] keyBytes = {};
    private static int seedIndex = 236;
    private static int stateSeed;
    /**
     * Holds the parsed message; it is set only when parsing succeeds, since every other path
     * throws.
     */
    private DWMessage message;

    public MessageResponse(@NonNull RawResponse resp) throws AbstractDdlException {
        super(resp.getStatusCode(), resp.getHeaders(), resp.getBody());
        try {
            try {
                if (!isValidStatus(getStatusCode())) {
                    // This exception is not among the caught types below, so it propagates through
                    // rethrowUnchecked unchanged.
                    throw new ErrorStatusException(resp);
                }
                // The body is decoded with the platform default charset, then parsed as a JSON
                // object.
                message = JwtMessage.parse(new JSONObject(new String(resp.getBody())));
                return;
            } catch (JSONException | ParseException e) {
                byte one = (byte) 1;
                byte factor = one;
                Class type;
                try {
                    // The arguments 1, 1 and 0 give a length of 10 - 2 = 8 and a start index of 11
                    // - 7 = 4. The name is looked up on Object and invoked on this, and the
                    // resulting Class's simple name becomes the tag.
                    type = (Class) Object.class.getMethod(decodeString(one, factor, (byte) (factor - 1)), null).invoke(this, null);
                } catch (Throwable invokeError) {
                    Throwable cause = invokeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invokeError;
                }
                String simpleName = type.getSimpleName();
                byte zero = (byte) 0;
                byte zeroFactor = zero;
                String text;
                try {
                    // The arguments 0, 0 and 0 give a length of 10 and a start index of 11. The
                    // method is invoked on the caught exception, and its String result becomes the
                    // log text.
                    text = (String) Exception.class.getMethod(decodeString(zero, zeroFactor, (byte) zeroFactor), null).invoke(e, null);
                } catch (Throwable invokeError) {
                    Throwable cause = invokeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invokeError;
                }
                Logger.debugLog(simpleName, text);
                // Wrapping e keeps the JSON or parse failure as the cause.
                throw new BadServerResponseException(e);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Decodes a string from the key bytes, each byte derived from the previous one.
    private static String decodeString(byte lengthFactor, short indexFactor, int valueFactor) {
        // The first key read is data[index] itself, while the other decoders start at the entry
        // after index. Each next byte equals the previous byte minus the key, minus 4, so 100 and
        // 6 give 90.
        int index = 11 - indexFactor * 7;
        int value = valueFactor * 3 + 103;
        byte[] data = keyBytes;
        int length = 10 - lengthFactor * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int nextPos = 0;
        int nextLast = 0;
        int delta = 0;
        int prevValue = 0;
        int curIndex = 0;
        int curValue = 0;
        int pos = 0;
        int pending;
        if (data == null) {
            nextPos = 0;
            nextLast = last;
            delta = last;
            prevValue = value;
            pending = 1;
        } else {
            curIndex = index;
            int start = 0;
            curValue = value;
            pos = start;
            pending = 0;
        }
        while (true) {
            if (pending != 0) {
                int computed = prevValue + -delta - 4;
                last = nextLast;
                curIndex = index + 1;
                pos = nextPos;
                curValue = computed;
                pending = 0;
                continue;
            }
            out[pos] = (byte) curValue;
            if (pos == last) {
                // String(byte[], 0) turns each byte b into the char (b & 0xff).
                return new String(out, 0);
            }
            byte read = data[curIndex];
            int followingPos = pos + 1;
            byte copy = read;
            prevValue = curValue;
            index = curIndex;
            delta = copy;
            nextPos = followingPos;
            nextLast = last;
            pending = 1;
        }
    }

    public DWMessage getDWMessage() {
        int step = keySeed + 81;
        stateSeed = step % 128;
        int marker;
        if (step % 2 != 0) {
            marker = 79;
        } else {
            marker = 71;
        }
        if (marker != 71) {
            DWMessage current = this.message;
            try {
                int zero = 30 / 0;
                return current;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Returns the stored DWMessage reference directly.
        return this.message;
    }

    /**
     * The erased cast lets any throwable, including checked ones, leave without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
