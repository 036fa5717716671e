/*
 * Runs two static checks that throw GeneralException when they fail. verifyLicense skips itself
 * while less than the given interval has passed since its last success. Otherwise it calls
 * reflectively loaded methods and validates the three-index result they return against a 128-byte
 * buffer. verifyEnvironment calls one reflectively named boolean method and fails when it returns
 * true. Class and method names come from decodeString or decodeName, which read the static tables
 * set up by the static initializer, so that initializer must run before either check.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.medl.MK;

import java.util.Arrays;
import java.util.List;

public final class LicenseGuard {

    private static byte[] data;
    /**
     * Time in milliseconds of the last passing verifyLicense. The initializer sets it to -1, so
     * the first call runs the check for any interval up to the current time plus one.
     */
    private static long lastCheckTime = 0;

    /**
     * XOR key for decodeString. Only the low 16 bits of i * key survive the char cast.
     */
    private static long key = 0;
    private static char[] encoded;
    private static int seed = 0;
    private static int cursor=1;
    private static int phase;

    static {
        // This must precede any decodeString call, because decoding reads encoded and key.
        initKeys();
        initBuffers();
        lastCheckTime = -1L;
        phase = (cursor + 83) % 128;
    }

    static void initKeys() {
        encoded = new char[]{};
        key = -6960279630489660387L;
    }

    /**
     * Builds lengthSeed * 3 + 16 bytes. The first byte is 105 - valueSeed * 8, and each later byte
     * adds source[index] - 2 to the previous one. index starts at 21 - indexSeed * 18 and moves
     * forward before each read. For example, valueSeed 1 and lengthSeed 0 give a first value of 97
     * and a 16-byte name.
     */
    private static String decodeName(byte valueSeed, byte indexSeed, byte lengthSeed) {
        phase = (cursor + 33) % 128;
        int index = 21 - indexSeed * 18;
        byte[] source = data;
        int length = lengthSeed * 3 + 16;
        int value = 105 - valueSeed * 8;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        // 数据为空时先以末位下标推进一次
        if (source == null) {
            value = value + last - 2;
        }
        while (true) {
            // The cast keeps only the low 8 bits of the running sum, so overflow wraps around.
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The high byte of 0 turns each byte into a char in 0 to 255.
                String name = new String(out, 0);
                phase = (cursor + 11) % 128;
                return name;
            }
            value = value + source[index] - 2;
            pos++;
        }
    }

    private static void initBuffers() {
        phase = (cursor + 3) % 128;
        data = new byte[]{};
        seed = 93;
        int next = cursor + 95;
        phase = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Parameter interval is in milliseconds. A zero or negative interval runs the full check on
     * every call unless the clock moves backwards.
     */
    @MK
    public static void verifyLicense(long interval) throws GeneralException {
        try {
            phase = (cursor + 125) % 128;
            long currMillis = System.currentTimeMillis();
            // For example, with interval 60000 and a pass 30 seconds ago, the method returns
            // without checking.
            if (currMillis - lastCheckTime < interval) {
                return;
            }
            // The final reflective call receives this buffer, and the bytes at the three returned
            // indexes are then range-checked.
            byte[] buffer = new byte[128];
            List<String> names = Arrays.asList("", decodeString('\ud2f4', 0, 2).intern(),
                    decodeString('\ub409', 2, 2).intern(), decodeString('\0', 4, 2).intern());
            phase = (cursor + 11) % 128;
            cursor = (phase + 53) % 128;
            Object selected;
            try {
                selected = Class.forName(decodeString('\ud365', 6, 8).intern())
                        .getMethod(decodeString('\u68a8', 14, 1).intern(), List.class).invoke(null, names);
            } catch (Throwable t) {
                // Reflection wraps exceptions thrown by the target in an
                // InvocationTargetException. Rethrowing the cause lets callers see the original
                // exception.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            String query = decodeString('\0', 15, 3).intern();
            boolean flag;
            try {
                flag = (Boolean) Class.forName(decodeString('\ud365', 6, 8).intern())
                        .getMethod(decodeString('\uecf1', 18, 1).intern(), String.class).invoke(null, query);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            boolean combined = flag;
            // Only when the selected value equals this decoded string is a second boolean queried
            // and ORed into combined.
            if (decodeString('\0', 19, 10).intern().equals(selected)) {
                int next = phase + 91;
                cursor = next % 128;
                byte[] extra = new byte[]{17, 5, 9, 10, 24};
                String name;
                if (next % 2 == 0) {
                    name = decodeString('\0', 91, 2);
                } else {
                    name = decodeString('\0', 29, 3);
                }
                String internedName = name.intern();
                try {
                    combined = flag | (Boolean) Class.forName(decodeString('\ud365', 6, 8).intern())
                            .getMethod(decodeString('\u68a8', 14, 1).intern(), byte[].class, String.class)
                            .invoke(null, extra, internedName);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            byte[] result;
            try {
                result = (byte[]) Class.forName(decodeString('\ud365', 6, 8).intern())
                        .getMethod(decodeString('\0', 32, 1).intern(), byte[].class, String.class, boolean.class)
                        .invoke(null, buffer, selected, combined);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // 结果为三个下标，全部为 0 时直接通过
            if (result != null && result.length == 3
                    && result[0] == 0 && result[1] == 0 && result[2] == 0) {
                lastCheckTime = currMillis;
                return;
            }
            // Otherwise the three indexes must be distinct and non-negative. Because they are
            // bytes, they are then at most 127, which stays inside the 128-byte buffer.
            if (result != null && result.length == 3
                    && result[0] >= 0 && result[1] >= 0 && result[2] >= 0) {
                int next = phase + 27;
                cursor = next % 128;
                if (result[0] != result[1]) {
                    cursor = (phase + 47) % 128;
                    if (result[1] != result[2]) {
                        next = phase + 77;
                        cursor = next % 128;
                        if (result[0] != result[2]) {
                            byte low = buffer[result[0]];
                            byte high = buffer[result[1]];
                            byte current = buffer[result[2]];
                            if (low < high && low >= 0 && low <= 100) {
                                next = cursor + 107;
                                phase = next % 128;
                                if (next % 2 != 0) {
                                    throw new NullPointerException();
                                }
                                // The three values must lie in 0 to 100, with low < high and
                                // current at least as large as both. Values 10, 40, 55 pass; 10,
                                // 40, 30 fail because current < high.
                                if (high >= 0 && high <= 100 && current >= 0 && current <= 100
                                        && current >= low && current >= high) {
                                    lastCheckTime = currMillis;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Every other outcome fails, including a null result, a wrong length or a repeated
            // index. lastCheckTime keeps its old value, so the next call checks again.
            throw new GeneralException(decodeString('\0', 33, 13).intern());
        } catch (Throwable undeclared) {
            // Every Throwable, including the GeneralException above, is rethrown unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Output char i is encoded[offset + i] XOR the low 16 bits of i * key XOR mask. At i = 0 the
     * key term is zero, so the first char is just the table value XOR mask. encoded must hold at
     * least offset + length entries.
     */
    private static String decodeString(char mask, int offset, int length) {
        int next = phase + 1;
        cursor = next % 128;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            phase = (cursor + 51) % 128;
            chars[i] = (char) (encoded[offset + i] ^ i * key ^ mask);
            i++;
        }
        String decoded = new String(chars);
        next = cursor + 65;
        phase = next % 128;
        if (next % 2 != 0) {
            int speV1 = 32 / 0;
        }
        return decoded;
    }

    /**
     * Uses data[15] and data[11] as seeds for decodeName. The class name uses (first, second,
     * second) and the method name uses (third, fourth, fourth). The method is invoked statically
     * with no arguments. Unlike verifyLicense, this check has no rate limit and records no state.
     */
    @MK
    public static void verifyEnvironment() throws GeneralException {
        try {
            cursor = (phase + 9) % 128;
            boolean flagged;
            try {
                byte first = data[15];
                byte second = data[11];
                Class<?> checker = Class.forName(decodeName(first, second, second));
                byte third = data[11];
                byte fourth = data[15];
                flagged = (Boolean) checker.getMethod(decodeName(third, fourth, fourth), null).invoke(null, null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // 反射检查返回 true 时抛出异常
            if (!flagged) {
                phase = (cursor + 33) % 128;
                return;
            }
            throw new GeneralException(decodeString('\0', 46, 18).intern());
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Because of erasure, the cast to T is unchecked, so the original Throwable leaves as is
     * without a throws clause. The RuntimeException return type lets callers write throw
     * sneakyThrow(...) so the compiler treats the call as a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
