/*
 * Wraps a raw response's status code, headers and body in a BaseResponse and accepts it only when
 * isValidStatus passes. On a failing status the constructor builds a log tag by calling, through
 * reflection, a no-argument Object method whose name is decoded at run time, taking the returned
 * Class's simple name. It logs getErrorMessage, a decoded string and getMessage, in that order,
 * then throws BadServerResponseException carrying getMessage. The two static decoders rebuild text
 * from the static tables keyChars and keyBytes, and they rewrite the shared counters stateIndex
 * and seedIndex as they run. Every throwable leaves unchanged through rethrowUnchecked.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

/**
 * Response that only checks the status code; a failing status is logged and
 * raised as a {@link BadServerResponseException}.
 */
public class DdlRawResponse extends BaseResponse {

    /**
     * stateIndex and seedIndex are static, so every instance and call shares them, and each update
     * takes % 128 to keep them in 0..127; nothing synchronizes them.
     */
    private static int stateIndex = 0;
    private static int seedIndex = 1;
    /**
     * Char table that decodeChars copies ranges from; initKeys fills it in the static block,
     * before any decode can run.
     */
    private static char[] keyChars;
    /**
     * Byte table that decodeString steps through; being final, it is assigned exactly once, in the
     * static block.
     */
    private static final byte[] keyBytes;
    private static int keySeed;

    static {
        initKeys();
        keyBytes = new byte[]{};
        keySeed = 94;
        // With seedIndex at 1 this gives (1 + 117) % 128 = 118.
        stateIndex = (seedIndex + 117) % 128;
    }

    public DdlRawResponse(@NonNull RawResponse resp) throws AbstractDdlException {
        super(resp.getStatusCode(), resp.getHeaders(), resp.getBody());
        try {
            // When isValidStatus accepts the status, construction ends here and the values passed
            // to super are kept as they are.
            if (isValidStatus(getStatusCode())) {
                return;
            }
            // offset is -1 and factor is 0, so decodeString gets offset -1, valueFactor 0 and
            // lengthFactor 0, which gives a length of 8 - 0 * 3 = 8 bytes and a start index of -1
            // + 4 = 3.
            byte offset = (byte) -1;
            byte factor = (byte) (offset + 1);
            Class type;
            try {
                // Looks up a public no-argument method on Object by the decoded name, invokes it
                // on this and casts the result to Class; the simple name of that Class is the log
                // tag.
                type = (Class) Object.class.getMethod(decodeString(offset, factor, factor), null).invoke(this, null);
            } catch (Throwable e) {
                // Method.invoke wraps a failure of the target in InvocationTargetException, so the
                // original is rethrown from getCause; errors raised by getMethod itself usually
                // have no cause and are rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String simpleName = type.getSimpleName();
            StringBuilder builder = new StringBuilder();
            builder.append(getErrorMessage());
            // intern returns the pooled copy of the decoded text before it is appended between the
            // two messages.
            builder.append(decodeChars(false, new int[]{}, "").intern());
            builder.append(getMessage());
            Logger.debugLog(simpleName, builder.toString());
            // Logging comes first, so the failure is recorded even when the caller catches this
            // exception; the exception carries only getMessage, not getErrorMessage.
            throw new BadServerResponseException(getMessage());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Decodes a string from the key table: optional flag bits, rotation, reversal and shift.
    private static String decodeChars(boolean reverse, int[] params, String flags) {
        try {
            // The parity of step chooses one of two branches that turn flags into bytes, and
            // stateIndex takes step % 128.
            int step = seedIndex + 83;
            stateIndex = step % 128;
            int start = 0;
            Object raw;
            if (step % 2 != 0) {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                int isNull;
                if (flags != null) {
                    isNull = 0;
                } else {
                    isNull = 1;
                }
                raw = flags;
                if (isNull != 1) {
                    raw = flags.getBytes("ISO-8859-1");
                }
            } else {
                // A null flags stays null, and the flag-bit pass below is then skipped; otherwise
                // ISO-8859-1 maps each char to one byte.
                raw = flags;
                if (flags != null) {
                    raw = flags.getBytes("ISO-8859-1");
                }
            }
            byte[] flagBytes = (byte[]) raw;
            // params must hold at least four ints: the table offset, the length, the shift and the
            // rotation. offset + length must fit inside keyChars, or arraycopy throws
            // IndexOutOfBoundsException.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = keyChars;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            char[] result;
            // Each char becomes twice its table value, plus 1 when its flag byte is 1, minus the
            // previous output char. For example, table chars 5 and 7 with flags 1, 0 give (10 + 1
            // - 0) = 11, then 14 - 11 = 3. flagBytes needs at least length entries.
            if (flagBytes != null) {
                char[] decoded = new char[length];
                int pos = 0;
                char previous = '\0';
                while (true) {
                    result = decoded;
                    if (pos >= length) {
                        break;
                    }
                    stateIndex = (seedIndex + 47) % 128;
                    if (flagBytes[pos] == 1) {
                        decoded[pos] = (char) ((chars[pos] << 1) + 1 - previous);
                        stateIndex = (seedIndex + 5) % 128;
                    } else {
                        decoded[pos] = (char) ((chars[pos] << 1) - previous);
                    }
                    previous = decoded[pos];
                    pos++;
                    stateIndex = (seedIndex + 73) % 128;
                }
            } else {
                result = chars;
            }
            int rotate;
            // Rotates left by rotation places: length 5 and rotation 2 turn abcde into cdeab,
            // because split is 3. rotation must not exceed length, or split becomes negative.
            if (rotation > 0) {
                rotate = 1;
            } else {
                rotate = 0;
            }
            if (rotate == 1) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, result, split, rotation);
                System.arraycopy(copy, rotation, result, 0, split);
            }
            int keepOrder;
            if (reverse) {
                keepOrder = 0;
            } else {
                keepOrder = 1;
            }
            // reverse true builds a reversed copy; in the loop, marker 30 means continue and 94
            // means done.
            if (keepOrder != 1) {
                char[] reversed = new char[length];
                int pos = 0;
                while (true) {
                    int marker;
                    if (pos < length) {
                        marker = 30;
                    } else {
                        marker = 94;
                    }
                    if (marker != 30) {
                        result = reversed;
                        break;
                    }
                    reversed[pos] = result[length - pos - 1];
                    pos++;
                }
            }
            if (shift > 0) {
                stateIndex = (seedIndex + 59) % 128;
                stateIndex = (seedIndex + 29) % 128;
                for (int pos = start; pos < length; pos++) {
                    // The compound subtraction narrows back to char, so a value below the shift
                    // wraps around modulo 65536.
                    result[pos] -= params[2];
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Decodes a string from the key bytes, each byte derived from the previous one.
    private static String decodeString(short offset, byte valueFactor, byte lengthFactor) {
        // Byte i + 1 equals byte i plus keyBytes at the next index, minus 4. For example, a
        // previous byte of 100 and a key byte of 7 give 100 + 7 - 4 = 103. The output has 8 -
        // lengthFactor * 3 bytes.
        int seed = seedIndex;
        int fallback = 11;
        stateIndex = (seed + 11) % 128;
        int length = 8 - lengthFactor * 3;
        byte[] data = keyBytes;
        int value = valueFactor * 3 + 103;
        int index = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int branch;
        // A null table would take the other path, branch 11, which seeds the loop through the
        // pending step; keyBytes is non-null, so branch 17 starts the loop directly at the first
        // value.
        if (data == null) {
            branch = fallback;
        } else {
            branch = 17;
        }
        int nextPos = 0;
        int nextIndex = 0;
        int prevValue = 0;
        int nextLast = 0;
        int delta = 0;
        int curIndex = 0;
        int pos = 0;
        int curValue = 0;
        int pending;
        if (branch != 17) {
            int step = stateIndex + 125;
            seedIndex = step % 128;
            int check;
            if (step % 2 == 0) {
                check = 59;
            } else {
                check = 48;
            }
            if (check == 59) {
                try {
                    throw new NullPointerException();
                } catch (Throwable e) {
                    throw e;
                }
            }
            int lastCopy = last;
            nextPos = 0;
            nextIndex = index;
            prevValue = index;
            nextLast = lastCopy;
            delta = last;
            pending = 1;
        } else {
            curIndex = index;
            pos = 0;
            curValue = value;
            pending = 0;
        }
        while (true) {
            // The loop runs in two phases: pending 1 applies the carried state (the new value,
            // position and index), and pending 0 writes out[pos] and prepares the next one.
            if (pending != 0) {
                last = nextLast;
                int computed = prevValue + delta - 4;
                int carriedPos = nextPos;
                curIndex = nextIndex;
                pos = carriedPos;
                curValue = computed;
                pending = 0;
                continue;
            }
            out[pos] = (byte) curValue;
            int followingIndex = curIndex + 1;
            if (pos == last) {
                // String(byte[], int hibyte) with a hibyte of 0 maps each byte b to the char (b &
                // 0xff), so no charset is involved.
                return new String(out, 0);
            }
            delta = data[followingIndex];
            nextPos = pos + 1;
            prevValue = curValue;
            nextLast = last;
            nextIndex = followingIndex;
            pending = 1;
        }
    }

    static void initKeys() {
        // Only one char is set here, so the ranges decodeChars copies must lie within this single
        // entry.
        keyChars = new char[]{'\u001d'};
    }

    /**
     * T is erased, so this cast is never checked at run time, and any throwable, checked or not,
     * leaves the method unchanged without being declared; the RuntimeException return type lets
     * callers write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
