/*
 * Turns a raw response into a list of DWMessageHeader. A status rejected by isValidStatus raises
 * ErrorStatusException. Otherwise the body is read as a JSON array and passed to
 * MessageHeader.parseAll. A JSONException or ParseException is logged, with a tag taken from a
 * reflected Class's simple name and a message read reflectively from the exception through a
 * decoded method name, then wrapped in BadServerResponseException. decodeString builds those
 * method names from the emptyBytes table. The static counters stateIndex, keyIndex and seedIndex
 * are shared across instances.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DWMessageHeader;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Response whose body is a JSON array of message headers.
 */
public class HeaderListResponse extends BaseResponse {

    private static int stateIndex = 0;
    private static int keyIndex = 0;
    private static int seedIndex = 1;
    /**
     * Key table that decodeString reads.
     */
    private static final byte[] emptyBytes = {};
    /**
     * Set only after a successful parse; every other path ends the constructor by throwing.
     */
    private List<DWMessageHeader> messageHeaders;

    static {
        keyIndex = 44;
    }

    public HeaderListResponse(@NonNull RawResponse resp) throws AbstractDdlException {
        super(resp.getStatusCode(), resp.getHeaders(), resp.getBody());
        try {
            try {
                if (!isValidStatus(getStatusCode())) {
                    // The multi-catch below names only JSONException and ParseException, so this
                    // exception reaches the outer catch and leaves unchanged.
                    throw new ErrorStatusException(resp);
                }
                // new String(byte[]) decodes the body with the platform default charset before
                // JSON parsing.
                this.messageHeaders = MessageHeader.parseAll(new JSONArray(new String(resp.getBody())));
                return;
            } catch (JSONException | ParseException e) {
                byte one = (byte) 1;
                byte zero = (byte) (one - 1);
                Class type;
                try {
                    // The arguments 1, 0 and -1 give a length of 10 - 1 * 2 = 8 and a start index
                    // of -1 + 4 = 3.
                    type = (Class) Object.class.getMethod(decodeString(one, zero, (byte) (zero - 1)), null).invoke(this, null);
                } catch (Throwable invokeError) {
                    Throwable cause = invokeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invokeError;
                }
                String simpleName = type.getSimpleName();
                byte base = (byte) 0;
                byte factor = base;
                String message;
                try {
                    // The arguments 0, 0 and 6 give a length of 10 and a start index of 10. The
                    // method is looked up on Exception and invoked on the caught exception, and
                    // its String result becomes the log message.
                    message = (String) Exception.class.getMethod(decodeString(base, factor, (byte) (factor | 6)), null).invoke(e, null);
                } catch (Throwable invokeError) {
                    Throwable cause = invokeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invokeError;
                }
                Logger.debugLog(simpleName, message);
                // Wrapping e keeps the parse failure as the cause.
                throw new BadServerResponseException(e);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Decodes a string from the key bytes, each byte derived from the previous one.
    private static String decodeString(short lengthFactor, short valueFactor, short offset) {
        // Unlike the other response decoders, each next byte subtracts the key: byte i + 1 equals
        // byte i minus keyBytes at the next index, minus 4. A previous byte of 100 and a key of 3
        // give 93.
        byte[] data = emptyBytes;
        int value = 103 - valueFactor * 2;
        int index = offset + 4;
        int length = 10 - lengthFactor * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int nextIndex = 0;
        int pos;
        int prevValue = 0;
        int nextLast = 0;
        int delta = 0;
        int curIndex = 0;
        int curLast = 0;
        int curValue = 0;
        int pending;
        if (data == null) {
            int lastCopy = last;
            nextIndex = index;
            pos = 0;
            prevValue = last;
            nextLast = lastCopy;
            delta = index;
            pending = 1;
        } else {
            curIndex = index;
            curLast = last;
            pos = 0;
            curValue = value;
            pending = 0;
        }
        while (true) {
            if (pending != 0) {
                curValue = prevValue + -delta - 4;
                curIndex = nextIndex;
                curLast = nextLast;
                pending = 0;
                continue;
            }
            out[pos] = (byte) curValue;
            if (pos == curLast) {
                // With a hibyte of 0, each byte maps to the char (b & 0xff).
                return new String(out, 0);
            }
            int followingIndex = curIndex + 1;
            delta = data[followingIndex];
            int followingPos = pos + 1;
            int carriedIndex = followingIndex;
            nextLast = curLast;
            prevValue = curValue;
            nextIndex = carriedIndex;
            pos = followingPos;
            pending = 1;
        }
    }

    public List<DWMessageHeader> getMessageHeaders() {
        seedIndex = (stateIndex + 27) % 128;
        // Returns the stored list reference itself, not a copy, so changes made by callers are
        // visible to later callers.
        List<DWMessageHeader> headers = this.messageHeaders;
        int step = seedIndex + 125;
        stateIndex = step % 128;
        int odd;
        if (step % 2 != 0) {
            odd = 1;
        } else {
            odd = 0;
        }
        if (odd != 1) {
            return headers;
        }
        try {
            int length = ((Object[]) null).length;
            return headers;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
