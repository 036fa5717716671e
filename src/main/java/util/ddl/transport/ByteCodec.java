/*
 * Provides static byte-array helpers: XOR of two equal-length arrays, overwriting byte and char
 * arrays, placing bytes by an index array and gathering them back, and an in-place swap shuffle
 * driven by a reflectively created object, plus a reflective availability check. Exception
 * messages and the class and method names used for reflection are not held as literals; decodeText
 * and getLookupName rebuild them from numeric tables. The static initializer must fill byteTable
 * and stringTable before any of this works. Two shared counters, tick and cursor, kept in 0..127,
 * are rewritten by most methods, and the parity of their sums picks branches in several methods,
 * so those branches depend on which calls came before.
 */
package util.ddl.transport;

import java.util.AbstractCollection;
import java.util.ArrayList;

public class ByteCodec {
    /**
     * Added to the charOffset argument of decodeText to give the code of the first decoded
     * character.
     */
    private static int charBase = 0;
    /**
     * Only its low six bits are used: 250 & 0x3f = 58, passed as the third argument to
     * getLookupName in shuffleBytes.
     */
    private static int xorKey = 0;
    /**
     * Source of the running-sum deltas read by getLookupName; it is also indexed directly to
     * supply that method's arguments.
     */
    private static final byte[] stringTable;
    /**
     * Added to decodeText's rawLength to give the real character count, e.g. -21 + 49 = 28.
     */
    private static int lengthBias = 0;
    /**
     * Cancels the large intVal passed to decodeText, e.g. -1197213341 + 1197213341 = 0, so table
     * reads start near the front of byteTable.
     */
    private static int indexBase = 0;
    /**
     * cursor and tick are recomputed from each other modulo 128 throughout, so both always stay in
     * 0..127.
     */
    private static int cursor = 0;
    /**
     * decodeText reads byteTable when it is set and falls back to shortTable only when byteTable
     * is null.
     */
    private static byte[] byteTable;
    private static short[] shortTable;
    private static int tick = 1;

    /**
     * Overwrites every element of each given array with -1 (0xFF) in place; null entries in the
     * varargs list are skipped and nothing is returned.
     */
    public static void wipeBytes(byte[]... arrays) {
        int index = 0;
        while (true) {
            int state;
            if (index < arrays.length) {
                state = 23;
            } else {
                state = 80;
            }
            if (state != 23) {
                return;
            }
            byte[] array = arrays[index];
            if (array != null) {
                int counter = tick + 111;
                cursor = counter % 128;
                int parity;
                if (counter % 2 != 0) {
                    parity = 57;
                } else {
                    parity = 34;
                }
                int position;
                if (parity != 34) {
                    position = 1;
                } else {
                    position = 0;
                }
                // Each pass also refreshes cursor, which later calls read.
                for (; position < array.length; position++) {
                    cursor = (tick + 49) % 128;
                    array[position] = -1;
                }
            }
            index++;
        }
    }

    /**
     * Loads a class by a decoded name, invokes one of its static no-argument methods reflectively
     * and returns the result cast to Boolean.
     */
    public static boolean isAvailable() {
        try {
            int counter = cursor + 59;
            tick = counter % 128;
            if (counter % 2 == 0) {}
            boolean result;
            try {
                result = (Boolean) Class.forName(getLookupName((byte) -stringTable[22], (byte) stringTable[12], (byte) stringTable[39]))
                        .getMethod(getLookupName((byte) stringTable[37], (byte) stringTable[1], (byte) stringTable[17]), null).invoke(null, null);
            } catch (Throwable e) {
                // Reflective calls wrap the target's exception in another throwable; unwrapping it
                // makes the caller see the original exception rather than the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int next = cursor + 5;
            tick = next % 128;
            int state;
            if (next % 2 == 0) {
                state = 14;
            } else {
                state = 83;
            }
            if (state != 14) {
                return result;
            }
            try {
                int length = ((Object[]) null).length;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable error) {
            // rethrow lets checked throwables escape even though the method declares none.
            throw rethrow(error);
        }
    }

    /**
     * Returns a new array where result[i] = firstAry[i] ^ secondAry[i]; both inputs are left
     * unchanged.
     */
    public static byte[] xorBytes(byte[] firstAry, byte[] secondAry) throws IllegalArgumentException {
        cursor = (tick + 27) % 128;
        int firstMissing;
        // A null or zero-length first array falls through to the final throw, as does a null or
        // empty second array.
        if (firstAry != null) {
            int emptyState;
            if (firstAry.length == 0) {
                emptyState = 1;
            } else {
                emptyState = 0;
            }
            if (emptyState != 1) {
                firstMissing = 0;
            } else {
                firstMissing = 1;
            }
        } else {
            firstMissing = 1;
        }
        int firstState;
        if (firstMissing == 0) {
            firstState = 0;
        } else {
            firstState = 1;
        }
        if (firstState == 0) {
            int secondNull;
            if (secondAry != null) {
                secondNull = 0;
            } else {
                secondNull = 1;
            }
            int secondMissing = 1;
            if (secondNull != 1) {
                cursor = (tick + 13) % 128;
                if (secondAry.length == 0) {
                    secondMissing = 1;
                } else {
                    secondMissing = 0;
                }
            }
            if (secondMissing == 0) {
                // Equal, non-zero lengths are the only path that returns; a length mismatch throws
                // with the 67-character message (18 + 49).
                if (firstAry.length == secondAry.length) {
                    byte[] result = new byte[firstAry.length];
                    for (int index = 0; index < result.length; index++) {
                        tick = (cursor + 63) % 128;
                        // Example: {1, 2} XOR {3, 3} gives {2, 1}.
                        result[index] = (byte) (firstAry[index] ^ secondAry[index]);
                    }
                    return result;
                }
                throw new IllegalArgumentException(decodeText((byte) 0, 18, -1069021302, (short) 0, -1197213314).intern());
            }
        }
        // Message length is -21 + 49 = 28 characters, built by decodeText from byteTable entries.
        throw new IllegalArgumentException(decodeText((byte) 0, -21, -1069021321, (short) 0, -1197213341).intern());
    }

    /**
     * Called first by the static block; the field initializers above run before that block, so the
     * values set here are not reset to zero.
     */
    static void initTables() {
        charBase = 1069021386;
        byteTable = new byte[]{0, -9, 7, 78, -82, 3, 79, -89, 5, 4, 3, 8, 69, -69, 3, 66, -84, 77, -71, 13, -2, 67, -89, 24,
                -17, 0, 49, -62, 11, -6, 2, -7, 0, 3, 73, -83, 10, 73, -78, -1, 6, -11, 19, -17, 13, -11, 1, 79, -12,
                -60, -12, 13, -7, 9, -7, 76, -84, 6, 9, -13, 13, -1, 0, -3, 5, 68, -70, -9, 79, -83, -6, 24, -17, 0, 17,
                65, -79, -8, 3, 84, -50, 3, -9, 56, -79, -5, 84, -71, -7, 5, -16, 7, 30, 0, 0};
        lengthBias = 49;
        indexBase = 1197213341;
    }

    /**
     * Sets every char of each non-null array to U+00FF in place; null arrays in the list are
     * skipped.
     */
    public static void wipeChars(char[]... arrays) {
        tick = (cursor + 13) % 128;
        for (int index = 0; index < arrays.length; index++) {
            char[] array = arrays[index];
            int state;
            if (array != null) {
                state = 93;
            } else {
                state = 79;
            }
            if (state == 93) {
                int position = 0;
                while (true) {
                    int more;
                    if (position < array.length) {
                        more = 1;
                    } else {
                        more = 0;
                    }
                    if (more != 1) {
                        break;
                    }
                    cursor = (tick + 83) % 128;
                    array[position] = '\u00ff';
                    position++;
                }
            }
        }
    }

    /**
     * Places source[i] at dst[shuffle[i]]; every shuffle entry must be a valid index into a
     * source-length array, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] scatterBytes(byte[] source, byte[] shuffle) {
        int counter = cursor + 19;
        tick = counter % 128;
        if (counter % 2 == 0) {}
        // Slots of dst not named by any shuffle entry stay 0.
        byte[] dst = new byte[source.length];
        cursor = (tick + 77) % 128;
        int index = 0;
        while (index < shuffle.length) {
            int step = cursor + 85;
            tick = step % 128;
            int parity;
            if (step % 2 == 0) {
                parity = 1;
            } else {
                parity = 0;
            }
            if (parity != 0) {
                dst[shuffle[index]] = source[index];
                index += 56;
                continue;
            }
            dst[shuffle[index]] = source[index];
            index++;
        }
        return dst;
    }

    // Decodes a string from byteTable (or shortTable when byteTable is missing).
    private static String decodeText(byte init, int rawLength, int charOffset, short shortVal, int intVal) {
        StringBuilder builder = new StringBuilder();
        // A sum of exactly -1 means the length is not given by the caller and must be read from
        // the table below.
        int length = rawLength + lengthBias;
        int lengthFromTable;
        if (length == -1) {
            lengthFromTable = 1;
        } else {
            lengthFromTable = 0;
        }
        if (lengthFromTable != 0) {
            int counter = tick + 79;
            cursor = counter % 128;
            if (counter % 2 != 0) {
                byte[] table = byteTable;
                try {
                    throw new NullPointerException();
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (byteTable != null) {
                // Table entries are signed, so the stored value plus the bias gives the count.
                length = (byte) (byteTable[indexBase + intVal] + lengthBias);
            } else {
                length = (short) (shortTable[indexBase + intVal] + lengthBias);
            }
        }
        // A zero or negative length returns an empty string.
        if (length > 0) {
            int base = indexBase;
            int fromTable;
            if (lengthFromTable != 0) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            int adjust;
            if (fromTable != 1) {
                cursor = (tick + 5) % 128;
                adjust = 0;
            } else {
                int counter = tick + 61;
                cursor = counter % 128;
                int parity;
                if (counter % 2 != 0) {
                    parity = 1;
                } else {
                    parity = 0;
                }
                if (parity != 1) {
                    adjust = 1;
                } else {
                    adjust = 0;
                }
            }
            // For the 28-character message: intVal + indexBase = 0, so startIndex = 0 + 28 - 2 + 0
            // = 26, and the loop reads entries 26 down to 0, one per character after the first.
            int startIndex = intVal + length - 2 + base + adjust;
            // The first character comes from the offsets alone; no table entry is consumed for it.
            char first = (char) (charOffset + charBase);
            builder.append(first);
            char previous = first;
            int count = 1;
            int index = startIndex;
            while (true) {
                int loopState;
                if (count < length) {
                    loopState = 39;
                } else {
                    loopState = 81;
                }
                if (loopState == 81) {
                    break;
                }
                int useBytes;
                if (byteTable != null) {
                    useBytes = 1;
                } else {
                    useBytes = 0;
                }
                char next;
                if (useBytes != 0) {
                    byte[] table = byteTable;
                    int nextIndex = index - 1;
                    // Each character is the previous one plus a table entry (shifted by shortVal
                    // and XORed with init), so the table holds differences, not characters.
                    next = (char) (previous + ((byte) (table[index] + shortVal) ^ init));
                    index = nextIndex;
                } else {
                    short[] table = shortTable;
                    int nextIndex = index - 1;
                    next = (char) (previous + ((short) (table[index] + shortVal) ^ init));
                    index = nextIndex;
                }
                builder.append(next);
                count++;
                previous = next;
            }
        }
        return builder.toString();
    }

    /**
     * Inverse of scatterBytes: result[i] = ary[shuffle[i]]. Example: scattering {a, b, c} with
     * shuffle {2, 0, 1} gives {b, c, a}, and gathering that with the same shuffle gives back {a,
     * b, c}.
     */
    public static byte[] gatherBytes(byte[] ary, byte[] shuffle) {
        byte[] result = new byte[ary.length];
        int index = 0;
        cursor = (tick + 81) % 128;
        while (true) {
            int state;
            if (index < shuffle.length) {
                state = 46;
            } else {
                state = 69;
            }
            if (state == 69) {
                return result;
            }
            tick = (cursor + 73) % 128;
            // A negative shuffle byte, or one at or beyond ary.length, throws
            // ArrayIndexOutOfBoundsException.
            result[index] = ary[shuffle[index]];
            index++;
        }
    }

    // Decodes a string from stringTable by running sums of its entries.
    private static String getLookupName(byte start, int end, int misc) {
        // The parity of this sum picks which set of offsets turns start, end and misc into output
        // length, first byte value and table index.
        int counter = tick + 79;
        cursor = counter % 128;
        int savedLast = 0;
        int tableIndex;
        int current = 0;
        int lastIndex = 0;
        byte[] out;
        byte[] table;
        int position = 0;
        int delta = 0;
        int nextPosition = 0;
        int previous = 0;
        int stepPending;
        init: {
            byte[] tableCopy;
            byte[] outCopy;
            int startCopy;
            int indexCopy;
            if (counter % 2 != 0) {
                int baseIndex = misc + 81;
                int length = start * 45;
                byte[] source = stringTable;
                int startValue = end + 6;
                byte[] buffer = new byte[length];
                int last = length + 82;
                int tableState;
                if (source == null) {
                    tableState = 10;
                } else {
                    tableState = 17;
                }
                tableCopy = source;
                outCopy = buffer;
                savedLast = last;
                startCopy = startValue;
                indexCopy = baseIndex;
                if (tableState != 10) {
                    tableIndex = baseIndex;
                    current = startValue;
                    lastIndex = last;
                    out = buffer;
                    table = source;
                    position = 0;
                    stepPending = 0;
                    break init;
                }
            } else {
                int baseIndex = misc + 4;
                int length = 26 - start;
                byte[] source = stringTable;
                int startValue = end + 97;
                byte[] buffer = new byte[length];
                int last = length - 1;
                int tableState;
                if (source == null) {
                    tableState = 1;
                } else {
                    tableState = 0;
                }
                table = source;
                out = buffer;
                lastIndex = last;
                current = startValue;
                tableIndex = baseIndex;
                if (tableState == 0) {
                    position = 0;
                    stepPending = 0;
                    break init;
                }
                indexCopy = baseIndex;
                startCopy = startValue;
                savedLast = last;
                outCopy = buffer;
                tableCopy = source;
            }
            delta = indexCopy;
            byte[] buffer = outCopy;
            nextPosition = 0;
            table = tableCopy;
            out = buffer;
            previous = startCopy;
            tableIndex = indexCopy;
            stepPending = 1;
        }
        // Each pass either writes the current byte or, when stepPending is set, advances to the
        // next byte as previous + table[tableIndex] - 3, moving tableIndex forward by one.
        while (true) {
            if (stepPending != 0) {
                current = previous + delta - 3;
                tick = (cursor + 45) % 128;
                int savedCopy = savedLast;
                tableIndex++;
                position = nextPosition;
                lastIndex = savedCopy;
                stepPending = 0;
                continue;
            }
            out[position] = (byte) current;
            // The loop stops after writing position lastIndex, so the output holds lastIndex + 1
            // bytes.
            if (position == lastIndex) {
                // This String constructor puts 0 in the high byte of each char, so each char
                // equals its byte taken as unsigned.
                return new String(out, 0);
            }
            delta = table[tableIndex];
            int next = position + 1;
            previous = current;
            savedLast = lastIndex;
            nextPosition = next;
            stepPending = 1;
        }
    }

    // Swaps each byte with one at an index obtained by reflection; returns an untouched copy on a repeated index.
    public static byte[] shuffleBytes(byte[] bytes) {
        try {
            cursor = (tick + 57) % 128;
            Object indexSource;
            try {
                // Creates an instance of a reflectively named class through its no-argument
                // constructor; that object supplies the swap indices below.
                indexSource = Class.forName(getLookupName((byte) stringTable[12], (byte) stringTable[67], (byte) stringTable[12])).getDeclaredConstructor(null)
                        .newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Records every swap index already used; contains and add compare boxed Integer values
            // by equality.
            AbstractCollection collection = new ArrayList<>();
            // Copy made before any swap, so it keeps the caller's original order.
            byte[] original = bytes.clone();
            int counter = tick + 75;
            cursor = counter % 128;
            if (counter % 2 != 0) {}
            int index = 0;
            while (true) {
                int state;
                if (index < bytes.length) {
                    state = 98;
                } else {
                    state = 35;
                }
                if (state == 35) {
                    tick = (cursor + 5) % 128;
                    // After the last index, the input array itself is returned, rearranged in
                    // place.
                    return bytes;
                }
                int length = bytes.length;
                cursor = (tick + 3) % 128;
                int swapIndex;
                try {
                    // Calls a reflectively named method on the instance with the array length; the
                    // returned value must lie in 0..length-1 or the swap throws
                    // ArrayIndexOutOfBoundsException.
                    swapIndex = ((Integer) Class.forName(getLookupName((byte) stringTable[12], (byte) stringTable[67], (byte) stringTable[12]))
                            .getMethod(getLookupName((byte) (stringTable[59] - 1), (byte) stringTable[44], (byte) (xorKey & 0x3f)), int.class)
                            .invoke(indexSource, length)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int seen;
                if (collection.contains(swapIndex)) {
                    seen = 50;
                } else {
                    seen = 51;
                }
                if (seen != 51) {
                    // A repeated index stops the shuffle and returns the untouched copy, but the
                    // swaps already made remain in the caller's array.
                    return original;
                }
                collection.add(swapIndex);
                byte swap = bytes[index];
                // Swaps element index with element swapIndex; index advances by one each pass, so
                // every position is swapped once unless the loop exits early.
                bytes[index] = bytes[swapIndex];
                bytes[swapIndex] = swap;
                index++;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * The cast to T is erased at compile time, so any throwable, checked or not, is thrown
     * unchanged; the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs first so byteTable, charBase, lengthBias and indexBase are set before stringTable
        // and any decoding.
        initTables();
        stringTable = new byte[]{117, 8, -87, -5, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 40, 21, 1, 21, 0, -10, -16,
                18, 16, -7, 14, 1, 16, -7, 17, 0, -3, -2, -51, 68, 7, -66, 25, 36, 0, 22, -11, 13, -44, 36, 0, 22, -11,
                3, 1, 16, -44, 47, 2, 3, -6, 1, 20, -12, 2, -6, 22, -1, -40, 40, 9};
        xorKey = 250;
        // Leaves cursor at (1 + 111) % 128 = 112 for the first method call.
        cursor = (tick + 111) % 128;
    }
}
