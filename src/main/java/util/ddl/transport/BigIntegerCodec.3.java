package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Holds two object slots and static helpers that rebuild strings from tables; every counter update
 * keeps branchState and branchCounter in 0..127.
 */
public class BigIntegerCodec {
    private static char[] charTable;
    private static final byte[] byteTable;
    private static int methodNameSeed;
    private static byte[] auxBytes;
    private static int branchState;
    private static long charKey;
    private static int auxSize;
    private static int branchCounter;
    private Object primary;
    private Object secondary;

    /**
     * Builds length chars from charTable starting at offset, each XORed with index * charKey and
     * with key; a skipped first slot stays '\0'.
     */
    private static String decodeChars(int offset, char key, int length) {
        // Only the parity of branchCounter + 125 matters here, and it decides whether chars[0] is
        // filled.
        int state = branchCounter + 125;
        branchState = state % 128;
        char[] chars = new char[length];
        // the even branch starts one character later
        int index = state % 2 == 0 ? 1 : 0;
        while (index < length) {
            branchCounter = (branchState + 49) % 128;
            // The XOR is done in long arithmetic and then cut to 16 bits by the char cast.
            chars[index] = (char) (int) (charTable[offset + index] ^ index * charKey ^ key);
            index++;
        }
        String str = new String(chars);
        branchCounter = (branchState + 25) % 128;
        return str;
    }

    /**
     * Produces lengthDelta + 4 bytes, so lengthDelta must be at least -3. With a table, the first
     * byte is 119 - base and each next byte is the previous one minus table[position] minus 3. For
     * example, base 19 gives 100, and a table entry of 5 then gives 92.
     */
    private static String decodeBytes(short base, short lengthDelta, short offset) {
        // Reading starts at 551 - offset and moves forward one entry per byte.
        int position = 551 - offset;
        byte[] table = byteTable;
        int length = lengthDelta + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = last;
        int index = 0;
        if (table == null) {
            branchState = (branchCounter + 35) % 128;
            value = value - position - 3;
            branchCounter = (branchState + 125) % 128;
            position++;
        } else {
            value = 119 - base;
        }
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor with 0 maps each byte b to the char b & 0xff.
                return new String(out, 0);
            }
            value = value - table[position] - 3;
            index++;
            branchCounter = (branchState + 125) % 128;
            position++;
        }
    }

    /**
     * Mode 0 returns the byte array reported by the object itself; any other mode writes 0x04
     * followed by two big integers read from the object, each padded to 32 bytes.
     */
    public static byte[] encodeKey(Object key, int mode) {
        try {
            branchState = (branchCounter + 57) % 128;
            if (mode == 0) {
                branchCounter = (branchState + 5) % 128;
                try {
                    return (byte[]) Class.forName(decodeBytes((byte) -byteTable[71], (byte) (byteTable[6] + 1), (short) 226))
                            .getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[4], (short) 235), new Class[0])
                            .invoke(key, new Object[0]);
                } catch (Throwable th) {
                    // Unwrapping the cause lets the target method's own exception escape instead
                    // of the reflective wrapper.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            Object component;
            try {
                // The same component is fetched again further down, once for each integer.
                Class<?> type = Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[366], (short) byteTable[77]));
                byte nameBase = (byte) byteTable[70];
                byte nameLength = (byte) byteTable[12];
                component = type.getMethod(decodeBytes(nameBase, nameLength, (short) (nameLength | 0x52)), new Class[0])
                        .invoke(key, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            branchCounter = (branchState + 73) % 128;
            short componentType = (short) 79;
            BigInteger firstInteger;
            try {
                Class<?> type = Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[376], componentType));
                byte nameBase = (byte) byteTable[70];
                byte nameLength = (byte) byteTable[4];
                firstInteger = (BigInteger) type.getMethod(decodeBytes(nameBase, nameLength, (short) (nameLength | 0x1d0)), new Class[0])
                        .invoke(component, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // toByteArray is big-endian two's complement, so a 32-byte value with its top bit set
            // comes back as 33 bytes with a leading 0x00.
            byte[] firstBytes = firstInteger.toByteArray();
            Object componentAgain;
            try {
                Class<?> type = Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[366], (short) byteTable[77]));
                byte nameBase = (byte) byteTable[70];
                byte nameLength = (byte) byteTable[12];
                componentAgain = type.getMethod(decodeBytes(nameBase, nameLength, (short) (nameLength | 0x52)), new Class[0])
                        .invoke(key, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            BigInteger secondInteger;
            try {
                secondInteger = (BigInteger) Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[376], componentType))
                        .getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[4], (short) 521), new Class[0])
                        .invoke(componentAgain, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            byte[] secondBytes = secondInteger.toByteArray();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                stream.write(4);
                // drop leading zero bytes only while the value is longer than 32 bytes
                while (firstBytes.length > 32 && firstBytes[0] == 0) {
                    firstBytes = Arrays.copyOfRange(firstBytes, 1, firstBytes.length);
                }
                while (secondBytes.length > 32 && secondBytes[0] == 0) {
                    secondBytes = Arrays.copyOfRange(secondBytes, 1, secondBytes.length);
                }
                // Left padding to 32 bytes makes the usual output 1 + 32 + 32 = 65 bytes. A value
                // still longer than 32 gets no padding and lengthens the result.
                for (int k = 0; k < 32 - firstBytes.length; k++) {
                    stream.write(0);
                }
                branchState = (branchCounter + 35) % 128;
                try {
                    // The method is looked up on ByteArrayOutputStream and takes a byte[]. Any
                    // exception it throws is unwrapped here, and an IOException is caught below.
                    ByteArrayOutputStream.class
                            .getMethod(decodeBytes((byte) byteTable[12], (byte) -byteTable[10], (short) (methodNameSeed << 1)), byte[].class)
                            .invoke(stream, new Object[]{firstBytes});
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                for (int k = 0; k < 32 - secondBytes.length; k++) {
                    stream.write(0);
                }
                branchCounter = (branchState + 5) % 128;
                try {
                    ByteArrayOutputStream.class
                            .getMethod(decodeBytes((byte) byteTable[12], (byte) -byteTable[10], (short) (methodNameSeed << 1)), byte[].class)
                            .invoke(stream, new Object[]{secondBytes});
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            } catch (IOException e) {
                Logger.warnErrorLog(decodeChars(0, '\0', 4).intern(), decodeChars(4, '\u98f6', 25).intern(), e);
            }
            return stream.toByteArray();
        } catch (Throwable thrown) {
            // Every other failure in the method leaves through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Produces 48 - lengthDelta bytes. With a table, the first byte is base + 91 and each next
     * byte is the previous one plus auxBytes[position] minus 2, with position starting at offset +
     * 4.
     */
    private static String decodeAux(int offset, int lengthDelta, byte base) {
        int value = base + 91;
        int position = offset + 4;
        int length = 48 - lengthDelta;
        byte[] table = auxBytes;
        byte[] out = new byte[length];
        if (table == null) {
            value = value + position - 2;
            position++;
        }
        int index = 0;
        while (true) {
            out[index++] = (byte) value;
            if (index == length) {
                return new String(out, 0);
            }
            value = value + table[position] - 2;
            position++;
        }
    }

    /**
     * Must run before decodeChars, which reads charTable and charKey.
     */
    static void initChars() {
        charTable = new char[]{'E', '\u552f', (char) -21860, '\f', (char) -26445, (char) -12824, '\u325c', (char) -26403, (char) -13004, '\u33ca', (char) -26597, (char) -12948,
                '\u33f5', (char) -26539, (char) -12630, '\u333b', (char) -26232, (char) -12563, '\u333e', (char) -26158, (char) -12733, '\u34b8', (char) -26366, (char) -12389,
                '\u34e5', (char) -26358, (char) -12331, '\u3427', (char) -25937, 'C', '\u550d', (char) -21834, '*', '\u55df', (char) -21656, '\u00a8',
                '\u5590', (char) -21755, '\u00af', '\u5657', (char) -21568, '\u0175', '\u565c', (char) -21608, '\u0121', '\u56a2', (char) -21440,
                '\u01f1', '\u5767', (char) -21424, '\u01b7', '\u572d', (char) -21299, '\u0200', '\u57ea', (char) -21366, '\u020b', '\u57bd',
                (char) -21220, '\u02cd', '\u5879', (char) -21008, '\u0298', '\u5821', (char) -21020, '\u0354', '\u58fd', (char) -20868, '\u0315',
                (char) -15658, (char) -26692, 's', '\u5509', (char) -21829, '4', '\u5582', (char) -21719, '\u00be', '\u5586', (char) -21679, '\u736f',
                '\u2634', (char) -9856, '\u7301', '\u26e8', (char) -10218, '\u73c6', '\u26bb', (char) -10199, '\u7389', '\u2576', (char) -10009,
                '\u7254', '\u2531', (char) -10014, '\u720e', '\u259f', (char) -8348, '\u72de', '\u2447', (char) -8391, '\u72d6', '\u2409',
                (char) -8197, '\u7173', '\u2486', '.', '\u554c', (char) -21875, '*', '\u55c3', (char) -21655, '\u00f8', '\u5584', (char) -21745,
                '\u00be', '\u564c', (char) -21567, '\u0174', '\u565c', (char) -21619, '\u013a', '\u56a3', (char) -21437, '\u01fc', '\u576d',
                (char) -21474, '\u01bb', '\u5766', 'E', '\u551e', (char) -21846, '+', '\u55c2', (char) -21700, '\u00e1', '\u5599', (char) -21744,
                '\u00a3', '\u564a', (char) -21552, '\u0179', '\u5612', (char) -21617, '\u0174', '\u5685', (char) -21393, '\u01dc', '\u574c',
                (char) -21424, '\u01ac', '\u573d', (char) -21290, '\u024c', '\u57e5', (char) -21349, '\u0244', '\u57bb', (char) -21159, '\u02d1',
                'E', '\u551e', (char) -21846, '+', '\u55c2', (char) -21700, '\u00ef', '\u5591', (char) -21746, '\u00a9', '\u564a', (char) -21563,
                '\u0164', '\u5615', (char) -21626, '\u0133', '\u56e0', (char) -21399, '\u01db', '\u5724', (char) -21477, '\u01b9', '\u5731',
                (char) -21308, '\u0241', '\u57e5', (char) -21366, 'E', '\u551e', (char) -21846, '+', '\u55c2', (char) -21700, '\u00ef', '\u5591',
                (char) -21746, '\u00a9', '\u564a', (char) -21563, '\u0164', '\u5615', (char) -21626, '\u0133', '\u56e0', (char) -21409, '\u01f0',
                '\u5765', (char) -21502, '\u01b9', '\u572c', (char) -21356, '\u0253', '\u57e9', (char) -21349, '\u0216', '\u57b5', (char) -21176,
                'S', '\u5524', (char) -21863, 'i', '\u5582', (char) -21719, '\u00be', 'E', '\u551e', (char) -21846, '+', '\u55c2', (char) -21700,
                '\u00ef', '\u5591', (char) -21746, '\u00a9', '\u564a', (char) -21563, '\u0164', '\u5615', (char) -21626, '\u0133', '\u56e0',
                (char) -21395, '\u01dd', '\u5757', (char) -21424, '\u01b7', '\u572d', (char) -21299};
        charKey = 407064989041120620L;
    }

    /**
     * Must run before decodeAux, which reads auxBytes.
     */
    private static void initAux() {
        auxBytes = new byte[]{64, 108, 1, -48, -7, 23, -19, -49, 64, -9, 15, -5, -55, 40, 22, 12, -1, 10, -20, 3, 12, -5, -7,
                23, -19, -49, 73, 1, -9, 5, -60, 21, 51, 2, -15, 26, -4, 14, 3, 11, -40, 25, -18, 17, 15, -5, 0, 7, 8,
                -13, 15, -2, -7, 23, -19, -49, 71, -12, 0, 20, -1, -7, 13, 7, -73, 71, -1, -9, 0, -51, 29, 39, 10, -19,
                13, -1, -3, -23, 28, 22, -36, 31, -9, 0, -28, 53, -19, 4, 13, 6, -9, 8, 1, 7, 10, -5, -2, -4, -7, 20,
                -44, 39, 7, 3, -17, 15, -9, 4, 14, 3, 11, -40, 25, 0, 17, -47, 32, 22, 0, -12, -7, 23, -19, -49, 64, -9,
                15, -5, -55, 70, -11, 3, 8, -5, 0, 19, -68, 23, 46, 1, 7, 3, 0, 5, -16, 19, -3, 5, -7, 23, -19, -49, 71,
                -12, 0, 20, -1, -7, 13, 7, -73, 29, 39, 10, -19, 13, -1, -3, -33, 45, -3, 10, 5, -7, 13, -10, 7, -27,
                19, 19, -15, 14, -6, 17, -13, 15, -43, 53, -19, 4, 13, 6, -9, 8, 1, -13, 32, -7, 23, -19, -49, 64, -9,
                15, -5, -55, 35, 21, 10, -3, 0, 19, -55, -7, 23, -19, -49, 71, -12, 0, 20, -1, -7, 13, 7, -73, 34, 35,
                -26, 36, -16, 7, -37, 45, -3, 10, 5, -7, 13, -10, 7, -38, 53, -19, 4, 13, 6, -9, 8, 1, -7, 23, -19, -49,
                64, -9, 15, -5, -55, 35, 21, 10, -3, 0, 19, -7, 23, -19, -49, 65, -10, 21, -10, -56, 22, 41, 0, -28, 39,
                8, -13, 4, 0, 15, -7, 23, -19, -49, 64, -9, 15, -5, -55, 39, 35, 0, -7, 7, -5, -35, 53, -10, 5, -6, 3,
                15, -7, 23, -19, -49, 64, -9, 15, -5, -55, 39, 35, 0, -7, 7, -5, -7, 23, -19, -49, 64, -9, 15, -5, -55,
                70, -11, 3, 8, -5, 0, 19, -68, 33, 26, 17, -10, 9, -9, 17, 2, -9, 11, -8};
        auxSize = 144;
    }

    public Object getSecondary() {
        branchState = (branchCounter + 17) % 128;
        Object obj = this.secondary;
        branchCounter = (branchState + 59) % 128;
        return obj;
    }

    public void setPrimary(Object obj) {
        branchCounter = (branchState + 37) % 128;
        this.primary = obj;
        branchState = (branchCounter + 1) % 128;
    }

    public void setSecondary(Object obj) {
        branchCounter = (branchState + 113) % 128;
        this.secondary = obj;
        branchCounter = (branchState + 35) % 128;
    }

    public void initialize() throws GeneralException {
        try {
            // The parity of branchCounter + 83 picks the path. On the even path primary is still
            // set before the NullPointerException is thrown.
            int state = branchCounter + 83;
            branchState = state % 128;
            if (state % 2 == 0) {
                primary = createObject();
                createObject();
                throw new NullPointerException();
            }
            primary = createObject();
            Object other = createObject();
            Object invoke;
            try {
                // This is the same class and method lookup that deriveFromPrimary uses, applied
                // here to the second created object.
                invoke = Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[105], (short) 547))
                        .getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[177], (short) 435), new Class[0])
                        .invoke(other, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // secondary is assigned before the final parity check.
            this.secondary = invoke;
            // This branch is reached only when state is odd, so branchState is odd and next is
            // even. The NullPointerException below is therefore never reached from here.
            int next = branchState + 77;
            branchCounter = next % 128;
            if (next % 2 != 0) {
                // fails with a NullPointerException on this branch
                int length = ((Object[]) null).length;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Calls the same reflected method as initialize on primary. If primary is null, the call fails
     * with a NullPointerException that leaves through rethrow.
     */
    public Object deriveFromPrimary() {
        try {
            branchCounter = (branchState + 107) % 128;
            Object obj = this.primary;
            branchCounter = (branchState + 125) % 128;
            Object invoke;
            try {
                invoke = Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[105], (short) 547))
                        .getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[177], (short) 435), new Class[0])
                        .invoke(obj, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            branchState = (branchCounter + 61) % 128;
            return invoke;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
