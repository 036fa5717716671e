/*
 * A Configuration backed by a hash map that the constructor seeds with three string entries, whose
 * keys and values are produced by decode. get casts without checking, get with a default falls
 * back when a key is absent or null, and keys returns the live key set. set stores most keys as
 * given but holds a small group of keys to numeric values. For those keys, Numbers are stored as
 * strings, strings must parse as a long, and any other type is rejected with
 * IllegalArgumentException.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.init.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapConfiguration implements Configuration {

    private final Map<String, Object> values = new HashMap <>();
    private static int nextState = 1;
    private static int lastState = 0;
    private static int charShift = 128;

    // Shifts, rotates and optionally reverses the characters of an encoded string.
    private static String decode(int rotation, int shift, boolean reverse, int length, String str) {
        char[] buffer = null;
        if (str != null) {
            int indexVal = nextState + 89;
            lastState = indexVal % 128;
            buffer = str.toCharArray();
            if (indexVal % 2 != 0) {
                int failure = 87 / 0;
            }
        }
        char[] decoded = new char[length];

        int index;
        for (index = 0; index < length; ++index) {
            // The net change per char is shift minus 128, so shift 227 adds 99; the char cast
            // wraps the result modulo 65536.
            decoded[index] = (char) (buffer[index] + shift);
            decoded[index] -= charShift;
        }

        if (rotation > 0) {
            nextState = (lastState + 115) % 128;
            buffer = new char[length];
            System.arraycopy(decoded, 0, buffer, 0, length);
            // Moves the first rotation chars to the end: with length 5 and rotation 2, abcde
            // becomes cdeab.
            index = length - rotation;
            System.arraycopy(buffer, 0, decoded, index, rotation);
            System.arraycopy(buffer, rotation, decoded, 0, index);
        }

        if (reverse) {
            buffer = new char[length];

            for (index = 0; index < length; ++index) {
                buffer[index] = decoded[length - index - 1];
            }
        } else {
            buffer = decoded;
        }

        return new String(buffer);
    }

    public MapConfiguration() {
        // These entries go straight into the map, bypassing the numeric check in set. The second
        // and third keys share the same value, and the third key is also one of the keys set
        // compares against.
        this.values.put(decode(16, 227, false, 19, "").intern(), decode(3, 177, false, 4, "").intern());
        this.values.put(decode(2, 232, true, 26, "").intern(), decode(5, 176, true, 5, "").intern());
        this.values.put(decode(4, 230, false, 20, "").intern(), decode(5, 176, true, 5, "").intern());
    }

    @Override
    public <T> T get(String key) {
        nextState = (lastState + 59) % 128;
        Object val = this.values.get(key);
        int check = lastState + 23;
        nextState = check % 128;
        if (check % 2 == 0) {
            int failure = 46 / 0;
        }
        return (T) val;
    }

    public <T> T get(String key, T defaultValue) {
        Object val = this.values.get(key);
        // A stored null is treated as absent, so the default is returned.
        if (val == null) {
            int check = lastState + 29;
            nextState = check % 128;
            if (check % 2 == 0) {
                throw new NullPointerException();
            }
            val = defaultValue;
        }
        int check = nextState + 123;
        lastState = check % 128;
        if (check % 2 != 0) {
            throw new NullPointerException();
        }
        return (T) val;
    }

    public Set<String> keys() {
        nextState = (lastState + 61) % 128;
        // The returned set is backed by the map, so it reflects later changes.
        Set<String> val = this.values.keySet();
        int check = lastState + 49;
        nextState = check % 128;
        if (check % 2 == 0) {
            throw new NullPointerException();
        }
        return val;
    }

    public void set(String key, Object value) {
        if (value != null) {
            // Keys outside the numeric group are stored unchanged and the method returns early.
            // The group is the first two seeded keys plus one further key chosen by decode.
            if (!decode(16, 227, false, 19, "").intern().equals(key)
                    && !decode(2, 232, true, 26, "").intern().equals(key)) {
                int check = nextState + 41;
                lastState = check % 128;
                String numericKey = (check % 2 != 0
                        ? decode(5, 24521, true, 30, "").intern()
                        : decode(4, 230, false, 20, "").intern());
                if (!numericKey.equals(key)) {
                    this.values.put(key, value);
                    return;
                }
            }
            // These keys only accept numbers or numeric strings; numbers are stored as strings.
            if (value instanceof Number) {
                lastState = (nextState + 121) % 128;
                // For example, Integer 42 is stored as "42".
                value = value.toString();
            } else if (value instanceof String) {
                // The parse only validates: "42" is stored unchanged, while "4x" throws
                // NumberFormatException before the put, so the previous value stays in place.
                Long.parseLong((String) value);
            } else {
                // The message joins the key, a decoded separator, the value's simple class name
                // and a decoded suffix.
                throw new IllegalArgumentException(key +
                        decode(2, 173, false, 2, "").intern() + value.getClass().getSimpleName() +
                        decode(62, 219, false, 97, "").intern());
            }
        }
        // A null value for any key reaches this point without a type check and is stored as null.
        // Numeric-group keys also arrive here once their value has passed the check.
        this.values.put(key, value);
    }
}
