package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import java.lang.reflect.Array;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Both readers produce a byte array through reflective calls. The static fields are shared by
 * every instance. readBlob derives cursor from counter, and readBlobFrom can overwrite both.
 */
public class BigIntegerCodec {
    private static char[] alphabet;
    private static final byte[] byteTable;
    private static int baseKey;
    private static byte[] byteBuffer;
    private static int cursor;
    private static int key;
    private static int counter;
    private Object lock;
    private Object arg;

    public byte[] readBlob()
            throws GeneralException {
        try {
            // A non-negative counter keeps cursor within 0..127. Java's % keeps the sign, so a
            // negative counter gives a negative cursor. Example: counter 60 gives (60 + 75) % 128
            // = 7.
            cursor = (counter + 1) % 128;
            GeneralSecurityException cause = null;
            try {
                String name = decodeChars(0, '\0', 4).intern();
                Object c;
                try {
                    c = Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[70], (byte) -byteTable[169], (short) (byteTable[200] + 1)), String.class).invoke(null, name);
                } catch (Throwable t) {
                    // Reflective calls report the callee's failure as the cause
                    Throwable target = t.getCause();
                    // A lookup failure such as a missing class or method usually carries no cause,
                    // so the original throwable is rethrown instead. Unwrapping lets the checked
                    // exceptions of the called method reach the catch below.
                    throw target != null ? target : t;
                }
                // The object from the first call takes the value derived from lock. Only after
                // that does it take arg with true, and only then is it asked for the result.
                // Swapping these steps changes the state the final call sees.
                Object cp = this.lock;
                cursor = (counter + 75) % 128;
                Object cw;
                try {
                    cw = Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[105], (short) 547)).getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[4], (short) 512)).invoke(cp);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                cursor = (counter + 103) % 128;
                cursor = (counter + 27) % 128;
                try {
                    Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[175], (byte) byteTable[12], (short) (byteTable[12] | 0xee)), Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[71], (short) 98))).invoke(c, cw);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                Object ca = this.arg;
                try {
                    Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) (byteTable[6] + 1), (byte) byteTable[73], (short) (byteTable[73] | 0x20c)), Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[71], (short) 98)), boolean.class).invoke(c, ca, true);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                cursor = (counter + 83) % 128;
                try {
                    return (byte[]) Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[89], (short) 342)).invoke(c);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                cause = e;
            }
            // Reached only through the catch above, because the inner block either returns or
            // throws. So cause is set here.
            String str = decodeChars(187, '\0', 30).intern();
            throw new GeneralException(str, cause);
        } catch (Throwable t) {
            // GeneralException and the other checked exceptions thrown above pass through here as
            // the same objects, without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * Interprets the instruction table one entry at a time. The only normal exit is case -32, and
     * every other way out is a throw.
     */
    public byte[] readBlobFrom(AdvertiseConfig config) throws GeneralException {
        try {
            StackMachine2 machine = new StackMachine2(this, config);
            // Jump targets in the cases below and the ranges tested in the catch are indexes into
            // this table, so inserting or removing an entry shifts every one of them.
            int[] instructions = new int[]{-1, 1, -2, 172, -3, 173, -4, -5, -6, 15, -7, 15, -8, -9, -10, 36,
                    17, -11, 17, -11, 18, -12, 49, 50, -13, 43, 44, -13, 174, 175, -14, -15, -13, 28, -13, 29, 25,
                    26, -13, 176, 18, 103, 33, -14, 18, -16, 15, 34, -17, 35, -18, 62, 36, -19, 177, -20, 15, -7,
                    15, -21, -22, -23, 16, -11, 17, -11, 18, -12, 19, 34, 107, 35, -13, 43, 30, 23, -13, 178, 25,
                    23, 179, 33, -14, -15, -13, 180, 32, 23, -13, 181, 78, 182, 33, -14, 18, -16, 15, 34, -24, 35,
                    -18, 75, 17, -19, -25, 63, 183, -26, 137, -27, -28, -29, 184, 185, -3, 186, -4, -5, 177, -30,
                    -11, 14, 14, 139, 17, -31, 130, -32, 14, 14, 140, -33, -34, 187, 188, 139, -35, 14, 139, -36,
                    -37, -38, -38, -39, 189, 188, 139, -40, 14, 139, -41, -42, -43, -43};

            // Index of the next table entry to run, starting at the first entry.
            int exceptionHandlerOffset = 0;

            // Each table entry goes to the machine; the negative opcodes it hands back are carried out here
            while (true) {
                // Computed before the step runs, so the catch can tell which step failed from this
                // value.
                int nextOffset = exceptionHandlerOffset + 1;
                try {
                    // Cases that break leave their result in input and then run opcode 9. Cases
                    // that continue set the next index themselves and skip opcode 9.
                    switch (machine.execute(instructions[exceptionHandlerOffset])) {
                        case -43:
                            exceptionHandlerOffset = 20;
                            continue;
                        case -42:
                            exceptionHandlerOffset = 153;
                            continue;
                        case -41:
                            machine.execute(147);
                            // A zero condition jumps to 152; any other value falls through to the
                            // next entry.
                            exceptionHandlerOffset = machine.condition == 0 ? 152 : nextOffset;
                            continue;
                        case -40:
                            // The operand given before opcode 7 matches the number of opcode 8 or
                            // 11 reads that follow.
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            // This writes the shared static counter, which readBlob later reads to
                            // derive cursor.
                            counter = machine.condition;
                            exceptionHandlerOffset = nextOffset;
                            continue;
                        case -39:
                            machine.operand = cursor;
                            machine.execute(5);
                            exceptionHandlerOffset = nextOffset;
                            continue;
                        case -38:
                            exceptionHandlerOffset = 66;
                            continue;
                        case -37:
                            exceptionHandlerOffset = 142;
                            continue;
                        case -36:
                            machine.execute(3);
                            exceptionHandlerOffset = machine.condition == 0 ? 141 : nextOffset;
                            continue;
                        case -35:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            // This writes the shared static cursor, which later table entries can
                            // read back through case -39.
                            cursor = machine.condition;
                            exceptionHandlerOffset = nextOffset;
                            continue;
                        case -34:
                            machine.operand = counter;
                            machine.execute(5);
                            exceptionHandlerOffset = nextOffset;
                            continue;
                        case -33:
                            exceptionHandlerOffset = 132;
                            continue;
                        case -32:
                            machine.execute(12);
                            // The top value is returned as the result; anything that is not a byte
                            // array fails the cast here.
                            return (byte[]) machine.accumulator;
                        case -31:
                            exceptionHandlerOffset = 1;
                            continue;
                        case -30: {
                            machine.operand = 2;
                            machine.execute(7);
                            machine.execute(11);
                            String msg = (String) machine.accumulator;
                            machine.execute(11);
                            // The first value read becomes the message and the second becomes the
                            // cause.
                            machine.input = new GeneralException(msg, (Throwable) machine.accumulator);
                            break;
                        }
                        case -29:
                            exceptionHandlerOffset = 126;
                            continue;
                        case -28: {
                            machine.operand = 2;
                            machine.execute(7);
                            machine.execute(11);
                            byte[] xa = (byte[]) machine.accumulator;
                            machine.execute(11);
                            // The first value read becomes the first argument of xorBytes.
                            machine.input = DdlCodec.xorBytes(xa, (byte[]) machine.accumulator);
                            break;
                        }
                        case -27:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = ((AdvertiseConfig) machine.accumulator).getValue();
                            break;
                        case -26: {
                            machine.operand = 2;
                            machine.execute(7);
                            machine.execute(11);
                            byte[] data = (byte[]) machine.accumulator;
                            machine.execute(8);
                            int count = machine.condition;
                            try {
                                machine.input = Class.forName(decodeByteString((short) -byteBuffer[42], (byte) byteBuffer[116], (byte) byteBuffer[10])).getMethod(decodeByteString((short) 104, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[48]), byte[].class, int.class).invoke(null, data, count);
                            } catch (Throwable t) {
                                Throwable target = t.getCause();
                                throw target != null ? target : t;
                            }
                            break;
                        }
                        case -25:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = (byte[]) machine.accumulator;
                            break;
                        case -24:
                            // The class object itself is handed over as a value, for use as a
                            // parameter type.
                            machine.input = byte[].class;
                            break;
                        case -23:
                            exceptionHandlerOffset = 64;
                            continue;
                        case -22:
                            exceptionHandlerOffset = 62;
                            continue;
                        case -21:
                            machine.execute(2);
                            exceptionHandlerOffset = machine.condition == 0 ? 61 : nextOffset;
                            continue;
                        case -20:
                            exceptionHandlerOffset = 128;
                            continue;
                        case -19: {
                            machine.operand = 3;
                            machine.execute(7);
                            machine.execute(11);
                            Object methodReceiver = machine.accumulator;
                            machine.execute(11);
                            Object args = machine.accumulator;
                            machine.execute(11);
                            Object[] methodArgs = (Object[]) machine.accumulator;
                            try {
                                machine.input = Class.forName(decodeByteString((short) 317, (byte) (317 & 0x5a), (byte) byteBuffer[10])).getMethod(decodeByteString((short) 89, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[37]), Class.forName(decodeByteString((short) (key | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])), Class.forName(decodeByteString((short) (key | 0x2f), (byte) byteBuffer[70], (byte) byteBuffer[46]))).invoke(methodReceiver, args, methodArgs);
                            } catch (Throwable t) {
                                Throwable target = t.getCause();
                                throw target != null ? target : t;
                            }
                            break;
                        }
                        case -18: {
                            machine.operand = 3;
                            machine.execute(7);
                            machine.execute(11);
                            Class<?> receiver = (Class<?>) machine.accumulator;
                            machine.execute(11);
                            String methodName = (String) machine.accumulator;
                            machine.execute(11);
                            // getMethod finds public methods only, including inherited ones. The
                            // third value read supplies the parameter types.
                            machine.input = receiver.getMethod(methodName, (Class<?>[]) machine.accumulator);
                            break;
                        }
                        case -17:
                            machine.input = Class.forName(decodeByteString((short) 302, (byte) byteBuffer[116], (byte) byteBuffer[10]));
                            break;
                        case -16:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            // A negative count throws NegativeArraySizeException, which then goes
                            // through the handler ranges in the catch.
                            machine.input = new Class<?>[machine.condition];
                            break;
                        case -15:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = Class.forName((String) machine.accumulator);
                            break;
                        case -14: {
                            machine.operand = 3;
                            machine.execute(7);
                            machine.execute(8);
                            int first = machine.condition;
                            machine.execute(8);
                            int second = machine.condition;
                            machine.execute(8);
                            machine.input = decodeBytes((short) first, (short) second, (short) machine.condition);
                            break;
                        }
                        case -13:
                            machine.input = BigIntegerCodec.byteTable;
                            break;
                        case -12: {
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            int k = machine.condition;
                            // Array.newInstance also throws on a negative length.
                            machine.input = Array.newInstance(Class.forName(decodeByteString((short) (key | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])), k);
                            break;
                        }
                        case -11:
                            machine.execute(12);
                            // A value that is not a Throwable fails the cast with
                            // ClassCastException instead.
                            throw (Throwable) machine.accumulator;
                        case -10:
                            exceptionHandlerOffset = 18;
                            continue;
                        case -9:
                            exceptionHandlerOffset = 15;
                            continue;
                        case -8:
                            machine.execute(2);
                            exceptionHandlerOffset = machine.condition == 0 ? 14 : nextOffset;
                            continue;
                        case -7: {
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            Object o = machine.accumulator;
                            try {
                                machine.input = Class.forName(decodeByteString((short) byteBuffer[46], (byte) byteBuffer[70], (byte) byteBuffer[10])).getMethod(decodeByteString((short) (byteBuffer[1] + 1), (byte) byteBuffer[13], (byte) byteBuffer[15])).invoke(o);
                            } catch (Throwable t) {
                                Throwable target = t.getCause();
                                throw target != null ? target : t;
                            }
                            break;
                        }
                        case -6:
                            exceptionHandlerOffset = 143;
                            continue;
                        case -5: {
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            Object o = machine.accumulator;
                            try {
                                Class<?> type = Class.forName(decodeByteString((short) 302, (byte) byteBuffer[116], (byte) byteBuffer[10]));
                                short nameCode = (short) -byteBuffer[186];
                                machine.input = type.getMethod(decodeByteString(nameCode, (byte) (nameCode - 1), (byte) byteBuffer[37])).invoke(o);
                            } catch (Throwable t) {
                                Throwable target = t.getCause();
                                throw target != null ? target : t;
                            }
                            break;
                        }
                        case -4: {
                            machine.operand = 3;
                            machine.execute(7);
                            machine.execute(8);
                            int first = machine.condition;
                            machine.execute(8);
                            int second = machine.condition;
                            machine.execute(8);
                            machine.input = decodeChars(first, (char) second, machine.condition);
                            break;
                        }
                        case -3:
                            machine.operand = 0;
                            machine.execute(5);
                            exceptionHandlerOffset = nextOffset;
                            continue;
                        case -2:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            // This runs readBlob on the value read, so its failures surface at
                            // this step and are matched by the handler ranges.
                            machine.input = ((BigIntegerCodec) machine.accumulator).readBlob();
                            break;
                        case -1:
                            exceptionHandlerOffset = 121;
                            continue;
                        default:
                            // Any other returned code just advances to the next entry.
                            exceptionHandlerOffset = nextOffset;
                            continue;
                    }
                    machine.execute(9);
                    exceptionHandlerOffset = nextOffset;
                } catch (Throwable e) {
                    // Pick the handler entry whose range covers the failing step, else rethrow
                    boolean instance = Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e);
                    exceptionHandlerOffset = 112;
                    // Ranges are checked against nextOffset, which is the failing index plus one,
                    // and their ends are inclusive. A failure of the tested type inside 1..20
                    // resumes at 112. Any failure with nextOffset in 20..54 resumes at 9. Example:
                    // the step at index 30 fails, so nextOffset is 31 and the loop resumes at 9.
                    if ((!instance || nextOffset < 1 || nextOffset > 9)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 9 || nextOffset > 15)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 15 || nextOffset > 18)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 18 || nextOffset > 20)) {
                        if (nextOffset >= 20 && nextOffset <= 54) {
                            exceptionHandlerOffset = 9;
                        } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 20 || nextOffset > 56)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 56 || nextOffset > 62)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 62 || nextOffset > 64)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 64 || nextOffset > 66)) {
                            // Failures with nextOffset in 66..105 resume at 56 whatever their
                            // type. Failures of the tested type in 56..66 or 106..112 keep 112.
                            // Anything else leaves the method unchanged.
                            if (nextOffset >= 66 && nextOffset <= 105) {
                                exceptionHandlerOffset = 56;
                            } else if (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 66 || nextOffset > 112) {
                                throw e;
                            }
                        }
                    }
                    // The caught throwable is handed to the machine before opcode 156 runs, so the
                    // entry the loop resumes at can read it.
                    machine.input = e;
                    machine.execute(156);
                }
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
