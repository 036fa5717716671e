package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import java.lang.reflect.Array;

public class BigIntegerCodec {
    private static char[] alphabet;
    /**
     * Pushed by reference in case -12, so every caller of run shares this one array.
     */
    private static final byte[] byteTable;
    /**
     * Read by case -34 and pushed as a plain number; run never writes it.
     */
    private static int baseKey;
    /**
     * run reads indexes up to 275, so this buffer must be non-null and hold at least 276 bytes
     * before run is called. Reads inside name resolution for a handler fail outside the per-entry
     * guards.
     */
    private static byte[] byteBuffer;
    /**
     * Written only by case -40 in run. Being static, the value is shared by every call and
     * outlives it.
     */
    private static int cursor;
    /**
     * OR-ed with 0x41, 0x66 and 0x2f to derive further decodeString keys, so those bits are always
     * set in the derived keys whatever key holds.
     */
    private static int key;
    /**
     * Read by case -39 and pushed as a plain number; run never writes it.
     */
    private static int counter;
    private Object result;

    // Interprets the embedded opcode table on the stack machine; a throwable raised inside a
    // guarded range of the table is handed back to the machine instead of being rethrown.
    public static Object run() throws GeneralException {
        // Anything escaping the interpreter leaves as whatever rethrow returns. This includes
        // throwables the handler chain declines and failures while resolving handler classes.
        try {
            StackMachine2 SM = new StackMachine2();
            int pc = 0;
            // Runs until case -35 returns or a throwable escapes.
            while (true) {
                // next is fixed before dispatch. It is both the fall-through target and the
                // position the handler chain tests when an entry fails.
                int next = pc + 1;
                // The nested labelled blocks are jump targets: break L resumes just after block L.
                // callConstructor, callWithArgs, callNoArgs and callOnTarget each lead to one
                // reflective call. Every path that produces a value ends at SM.execute(9) with
                // that value in SM.input, and then advances to next.
                restart: {
                    Throwable error;
                    failed: {
                        pushResult: {
                            Object target;
                            short classKey;
                            callOnTarget: {
                                Object noArgTarget;
                                callNoArgs: {
                                    pushValue: {
                                        Object reflectMethod;
                                        Object invokeTarget;
                                        Object[] invokeArgs;
                                        short methodClassKey;
                                        callWithArgs: {
                                            Object constructor;
                                            Object[] constructorArgs;
                                            callConstructor: {
                                                int flag;
                                                try {
                                                    // Every table entry, negative or not, is first
                                                    // passed to SM.execute, and the value it returns
                                                    // selects the case. A returned value with no case of
                                                    // its own just advances to next. The table is an
                                                    // array literal, so it is rebuilt on every step and
                                                    // no entry can change between steps. An index
                                                    // outside it throws ArrayIndexOutOfBoundsException,
                                                    // which the catch below routes like any other
                                                    // failure.
                                                    switch (SM.execute((new int[]{-1, 13, -2, 14, -3, -4, -5, 15, -6, 15, -7,
                                                            -8, -9, 16, -10, 17, -10, 18, -11, 49, 107, 35, -12, 51, 23,
                                                            -12, 58, 59, -13, -14, -12, 88, 25, 23, -12, 29, 25, 22, 23,
                                                            -12, 31, 25, 157, -13, 18, -15, 15, 34, -16, 35, -17, 62,
                                                            36, -18, 158, 1, 43, -19, 65, -3, -4, -20, 15, -6, 15, -21,
                                                            -22, -23, 16, -10, 17, -10, 18, -11, 41, 42, 35, -12, 43,
                                                            44, -12, 45, 25, 23, 159, -13, -14, 18, -15, 15, 34, -16,
                                                            35, -24, 36, -25, -26, 15, -6, 15, -27, -28, -29, 36, 17,
                                                            -10, 17, -10, 18, -11, 41, 36, 125, 35, -12, 43, 25, 26,
                                                            -12, 68, 25, 160, -13, -14, -12, 161, 23, -12, 162, 23, -12,
                                                            163, 91, -13, 18, -15, 47, -12, 43, 25, 22, 23, -12, 164,
                                                            26, 74, -13, -14, 35, -17, 57, -18, 17, 1, -30, 15, -6, 15,
                                                            -31, -32, -33, 16, -10, 17, -10, -12, 43, 30, 23, -12, 68,
                                                            78, 165, 33, -13, -14, -12, 88, 25, 23, -12, 14, 25, 23,
                                                            -34, 166, -13, 80, -17, 36, 80, -18, -35, 158, 167, -19,
                                                            168, -3, -4, 1, -36, -10, 141, 17, -37, 14, 169, -38, -39,
                                                            170, 171, -40, 144, -41, -42, -43, -43, -39, 136, 103, 171,
                                                            -40, 144, -44, -45, -46, -46})[pc])) {
                                                        // Breaks past every inner block. The statement after
                                                        // restart then sets pc to 108.
                                                        case -46:
                                                            break restart;
                                                        case -45:
                                                            pc = 226;
                                                            continue;
                                                        case -44:
                                                            {
                                                                SM.execute(3);
                                                                flag = SM.condition;
                                                                break;
                                                            }
                                                        case -43:
                                                            pc = 165;
                                                            continue;
                                                        case -42:
                                                            pc = 216;
                                                            continue;
                                                        case -41:
                                                            {
                                                                SM.execute(3);
                                                                if (SM.condition == 0) {
                                                                    pc = 215;
                                                                    continue;
                                                                }
                                                                pc = next;
                                                                continue;
                                                            }
                                                        // Pops one int into the static cursor. It stays set
                                                        // after run returns and is seen by every later call.
                                                        case -40:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                cursor = SM.condition;
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -39:
                                                            {
                                                                SM.operand = counter;
                                                                SM.execute(5);
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -38:
                                                            pc = 72;
                                                            continue;
                                                        case -37:
                                                            pc = 1;
                                                            continue;
                                                        // Pops the message first, then the cause. A value of
                                                        // the wrong type fails the cast with
                                                        // ClassCastException and goes to the handler chain.
                                                        // The new exception is pushed as a value, not
                                                        // thrown.
                                                        case -36:
                                                            {
                                                                SM.operand = 2;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                String detailMessage = (String) SM.accumulator;
                                                                SM.execute(11);
                                                                SM.input = new GeneralException(detailMessage, (Throwable) SM.accumulator);
                                                                break pushValue;
                                                            }
                                                        // This is the only normal exit from run.
                                                        case -35:
                                                            {
                                                                SM.execute(12);
                                                                return SM.accumulator;
                                                            }
                                                        case -34:
                                                            {
                                                                SM.operand = baseKey;
                                                                SM.execute(5);
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -33:
                                                            pc = 163;
                                                            continue;
                                                        case -32:
                                                            pc = 161;
                                                            continue;
                                                        // Same shape as cases -27, -21 and -7: SM.execute(2)
                                                        // sets the condition, zero jumps to a fixed entry,
                                                        // and anything else falls through to next.
                                                        case -31:
                                                            {
                                                                SM.execute(2);
                                                                if (SM.condition == 0) {
                                                                    pc = 160;
                                                                    continue;
                                                                }
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -30:
                                                            pc = 208;
                                                            continue;
                                                        case -29:
                                                            pc = 106;
                                                            continue;
                                                        case -28:
                                                            pc = 103;
                                                            continue;
                                                        case -27:
                                                            {
                                                                SM.execute(2);
                                                                if (SM.condition == 0) {
                                                                    pc = 102;
                                                                    continue;
                                                                }
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -26:
                                                            pc = 217;
                                                            continue;
                                                        // Pops the constructor value, then its argument
                                                        // array. A non-array second value fails the cast and
                                                        // is routed to the handlers.
                                                        case -25:
                                                            {
                                                                SM.operand = 2;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                constructor = SM.accumulator;
                                                                SM.execute(11);
                                                                constructorArgs = (Object[]) SM.accumulator;
                                                                break callConstructor;
                                                            }
                                                        // getDeclaredConstructor sees constructors of any
                                                        // access but only those declared by targetType
                                                        // itself. A missing one throws NoSuchMethodException
                                                        // into the handler chain.
                                                        case -24:
                                                            {
                                                                SM.operand = 2;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                Class targetType = (Class) SM.accumulator;
                                                                SM.execute(11);
                                                                SM.input = targetType.getDeclaredConstructor((Class[]) SM.accumulator);
                                                                break pushValue;
                                                            }
                                                        case -23:
                                                            pc = 70;
                                                            continue;
                                                        case -22:
                                                            pc = 68;
                                                            continue;
                                                        case -21:
                                                            {
                                                                SM.execute(2);
                                                                if (SM.condition == 0) {
                                                                    pc = 67;
                                                                    continue;
                                                                }
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -20:
                                                            pc = 205;
                                                            continue;
                                                        case -19:
                                                            {
                                                                SM.operand = 0;
                                                                SM.execute(5);
                                                                pc = next;
                                                                continue;
                                                            }
                                                        // Pops in the order method value, receiver, argument
                                                        // array. The call itself runs after the callWithArgs
                                                        // block.
                                                        case -18:
                                                            {
                                                                SM.operand = 3;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                reflectMethod = SM.accumulator;
                                                                SM.execute(11);
                                                                invokeTarget = SM.accumulator;
                                                                SM.execute(11);
                                                                invokeArgs = (Object[]) SM.accumulator;
                                                                methodClassKey = (short) 317;
                                                                break callWithArgs;
                                                            }
                                                        // getMethod finds public methods only, inherited
                                                        // ones included. The parameter types come from the
                                                        // third value popped.
                                                        case -17:
                                                            {
                                                                SM.operand = 3;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                Class owner = (Class) SM.accumulator;
                                                                SM.execute(11);
                                                                String methodName = (String) SM.accumulator;
                                                                SM.execute(11);
                                                                SM.input = owner.getMethod(methodName, (Class[]) SM.accumulator);
                                                                break pushResult;
                                                            }
                                                        case -16:
                                                            SM.input = Class.forName(decodeString((short) 302, (byte) byteBuffer[116],
                                                                    (byte) byteBuffer[10]));
                                                            break pushResult;
                                                        // A negative count throws
                                                        // NegativeArraySizeException, which is routed like
                                                        // any other failure.
                                                        case -15:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                SM.input = new Class[SM.condition];
                                                                break pushResult;
                                                            }
                                                        case -14:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                SM.input = Class.forName((String) SM.accumulator);
                                                                break pushResult;
                                                            }
                                                        // The three popped ints are narrowed to short,
                                                        // keeping the low 16 bits, so 70000 becomes 4464.
                                                        case -13:
                                                            {
                                                                SM.operand = 3;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                int first = SM.condition;
                                                                SM.execute(8);
                                                                int second = SM.condition;
                                                                SM.execute(8);
                                                                SM.input = decodeBytes((short) first, (short) second, (short) SM.condition);
                                                                break pushResult;
                                                            }
                                                        // Pushes the static array itself, not a copy. A
                                                        // write through the pushed reference changes what
                                                        // later entries and later calls read.
                                                        case -12:
                                                            SM.input = byteTable;
                                                            break pushResult;
                                                        // The element class is resolved again on every use.
                                                        // A negative len throws NegativeArraySizeException
                                                        // into the handler chain.
                                                        case -11:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                int len = SM.condition;
                                                                SM.input = Array.newInstance(Class.forName(decodeString((short) (key
                                                                        | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])), len);
                                                                break pushResult;
                                                            }
                                                        // The throw happens inside the guarded try, so it
                                                        // enters the handler chain like any other failure. A
                                                        // null value throws NullPointerException and a
                                                        // non-Throwable throws ClassCastException instead.
                                                        case -10:
                                                            {
                                                                SM.execute(12);
                                                                throw (Throwable) SM.accumulator;
                                                            }
                                                        case -9:
                                                            pc = 15;
                                                            continue;
                                                        case -8:
                                                            pc = 13;
                                                            continue;
                                                        case -7:
                                                            {
                                                                SM.execute(2);
                                                                if (SM.condition == 0) {
                                                                    pc = 12;
                                                                    continue;
                                                                }
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -6:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                noArgTarget = SM.accumulator;
                                                                break callNoArgs;
                                                            }
                                                        case -5:
                                                            pc = 17;
                                                            continue;
                                                        case -4:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                target = SM.accumulator;
                                                                classKey = (short) 302;
                                                                break callOnTarget;
                                                            }
                                                        case -3:
                                                            {
                                                                SM.operand = 3;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                int first = SM.condition;
                                                                SM.execute(8);
                                                                int second = SM.condition;
                                                                SM.execute(8);
                                                                SM.input = decodeChars(first, (char) second, SM.condition);
                                                                break pushResult;
                                                            }
                                                        // Pushes a fixed number the same way cases -19, -34
                                                        // and -39 push theirs.
                                                        case -2:
                                                            {
                                                                SM.operand = 49811;
                                                                SM.execute(5);
                                                                pc = next;
                                                                continue;
                                                            }
                                                        case -1:
                                                            pc = 202;
                                                            continue;
                                                        // Any value SM.execute returns without a case of its
                                                        // own just advances to next.
                                                        default:
                                                            pc = next;
                                                            continue;
                                                    }
                                                } catch (Throwable t) {
                                                    error = t;
                                                    break failed;
                                                }
                                                // Only case -44 leaves the switch with a plain
                                                // break, so flag is always assigned here. A zero
                                                // value jumps to entry 225, and anything else falls
                                                // through to next.
                                                if (flag == 0) {
                                                    pc = 225;
                                                    continue;
                                                }
                                                pc = next;
                                                continue;
                                            }
                                            // Reached from case -25. The constructor value is the
                                            // receiver of this call, and constructorArgs is
                                            // wrapped as the single element of an Object[], so the
                                            // whole array travels as one argument instead of being
                                            // spread.
                                            Object value;
                                            try {
                                                value = Class.forName(decodeString((short) 116, (byte) byteBuffer[135], (byte) byteBuffer[10]))
                                                        .getMethod(decodeString((short) 94, (byte) -byteBuffer[232], (byte) byteBuffer[135]),
                                                        Class.forName(decodeString((short) (key | 0x2f), (byte) byteBuffer[70],
                                                        (byte) byteBuffer[46]))).invoke(constructor, new Object[]{constructorArgs});
                                            } catch (Throwable t) {
                                                // The failure is unwrapped one level: any throwable
                                                // with a non-null cause is replaced by that cause,
                                                // and for a reflective call that cause is what the
                                                // target threw. Whatever results goes to the handler
                                                // chain like a direct failure.
                                                try {
                                                    Throwable cause = t.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw t;
                                                } catch (Throwable unwrapped) {
                                                    error = unwrapped;
                                                    break failed;
                                                }
                                            }
                                            try {
                                                SM.input = value;
                                                break pushValue;
                                            } catch (Throwable t) {
                                                error = t;
                                                break failed;
                                            }
                                        }
                                        // Reached from case -18 with methodClassKey 317, and
                                        // (byte) (317 & 0x5a) is 24 (0x13D & 0x5A = 0x18).
                                        // reflectMethod is the receiver, and invokeTarget and
                                        // invokeArgs are passed as two arguments. Because two
                                        // values follow the receiver, Java packs them into a new
                                        // array, so invokeArgs stays a single argument.
                                        Object value;
                                        try {
                                            value = Class.forName(decodeString(methodClassKey, (byte) (methodClassKey & 0x5a), (byte) byteBuffer[10]))
                                                    .getMethod(decodeString((short) 89, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[37]),
                                                    Class.forName(decodeString((short) (key | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])),
                                                    Class.forName(decodeString((short) (key | 0x2f), (byte) byteBuffer[70], (byte) byteBuffer[46])))
                                                    .invoke(reflectMethod, invokeTarget, invokeArgs);
                                        } catch (Throwable t) {
                                            try {
                                                Throwable cause = t.getCause();
                                                if (cause != null) {
                                                    throw cause;
                                                }
                                                throw t;
                                            } catch (Throwable unwrapped) {
                                                error = unwrapped;
                                                break failed;
                                            }
                                        }
                                        try {
                                            SM.input = value;
                                        } catch (Throwable t) {
                                            error = t;
                                            break failed;
                                        }
                                    }
                                    try {
                                        SM.execute(9);
                                        pc = next;
                                        continue;
                                    } catch (Throwable t) {
                                        error = t;
                                        break failed;
                                    }
                                }
                                Object value;
                                try {
                                    // Reached from case -6. The popped object is the receiver of a
                                    // method taking no parameters. Reflection reads the null
                                    // parameter types and null arguments as empty lists.
                                    value = Class.forName(decodeString((short) byteBuffer[46], (byte) byteBuffer[70], (byte) byteBuffer[10]))
                                            .getMethod(decodeString((short) (byteBuffer[1] + 1), (byte) byteBuffer[13], (byte) byteBuffer[15]), null)
                                            .invoke(noArgTarget, null);
                                } catch (Throwable t) {
                                    try {
                                        Throwable cause = t.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw t;
                                    } catch (Throwable unwrapped) {
                                        error = unwrapped;
                                        break failed;
                                    }
                                }
                                try {
                                    SM.input = value;
                                    break pushResult;
                                } catch (Throwable t) {
                                    error = t;
                                    break failed;
                                }
                            }
                            // Reached from case -4 with classKey 302. nameKey is the negated byte
                            // at byteBuffer[186] and the second argument is nameKey - 1, both
                            // computed before narrowing. For a stored -128 they are 128 and 127.
                            Object value;
                            try {
                                Class cls = Class.forName(decodeString(classKey, (byte) byteBuffer[116], (byte) byteBuffer[10]));
                                short nameKey = (short) -byteBuffer[186];
                                value = cls.getMethod(decodeString(nameKey, (byte) (nameKey - 1), (byte) byteBuffer[37]), null).invoke(target, null);
                            } catch (Throwable t) {
                                try {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                } catch (Throwable unwrapped) {
                                    error = unwrapped;
                                    break failed;
                                }
                            }
                            try {
                                SM.input = value;
                            } catch (Throwable t) {
                                error = t;
                                break failed;
                            }
                        }
                        try {
                            SM.execute(9);
                            pc = next;
                            continue;
                        } catch (Throwable t) {
                            error = t;
                        }
                    }
                    // A throwable raised by any table entry lands here while next is still one
                    // past the failing entry, and this chain picks where to resume. With next in
                    // 17..54 the machine resumes at 7, in 72..97 at 62, in 108..153 at 97 and in
                    // 165..193 at 155, whatever the throwable's type. Inside the other guarded
                    // spans, a throwable of either of the two named classes resumes at 193.
                    // Anything else is rethrown, including any throwable raised while next lies
                    // outside every span.
                    boolean instance = Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error);
                    pc = 193;
                    // Bounds are inclusive at both ends and neighbouring spans share an endpoint.
                    // At a shared value such as next == 17, a throwable of a named class is taken
                    // by the earlier span and resumes at 193, while any other throwable goes on to
                    // the 17..54 test. Each clause resolves its class again through decodeString
                    // and Class.forName. A failure here is outside the per-entry try blocks, so it
                    // leaves run through the outer catch and never reaches the machine.
                    if ((!instance || next < 1 || next > 7) && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10]))
                            .isInstance(error) || next < 1 || next > 7) && (!Class.forName(decodeString((short) (key | 0x41),
                            (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 7 || next > 13)
                            && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 7
                            || next > 13) && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                            .isInstance(error) || next < 13 || next > 15) && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46],
                            (byte) byteBuffer[10])).isInstance(error) || next < 13 || next > 15) && (!Class.forName(decodeString((short) (key
                            | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 15 || next > 17)
                            && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 15
                            || next > 17)) {
                        if (next >= 17 && next <= 54) {
                            pc = 7;
                        } else if ((!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error)
                                || next < 17 || next > 62) && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10]))
                                .isInstance(error) || next < 17 || next > 62) && (!Class.forName(decodeString((short) (key | 0x41),
                                (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 62 || next > 68)
                                && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 62
                                || next > 68) && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                .isInstance(error) || next < 68 || next > 70) && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46],
                                (byte) byteBuffer[10])).isInstance(error) || next < 68 || next > 70) && (!Class.forName(decodeString((short) (key
                                | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 70 || next > 72)
                                && (!Class.forName(decodeString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 70
                                || next > 72)) {
                            if (next >= 72 && next <= 97) {
                                pc = 62;
                            } else if ((!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 72 || next > 97) && (!Class.forName(decodeString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 72 || next > 97)
                                    && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 97 || next > 103) && (!Class.forName(decodeString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 97 || next > 103)
                                    && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 103 || next > 106) && (!Class.forName(decodeString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 103 || next > 106)
                                    && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 106 || next > 108) && (!Class.forName(decodeString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 106 || next > 108)) {
                                if (next >= 108 && next <= 153) {
                                    pc = 97;
                                } else if ((!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 108 || next > 155) && (!Class.forName(decodeString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 108 || next > 155)
                                        && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 155 || next > 161) && (!Class.forName(decodeString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 155 || next > 161)
                                        && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 161 || next > 163) && (!Class.forName(decodeString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 161 || next > 163)
                                        && (!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 163 || next > 165) && (!Class.forName(decodeString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 163 || next > 165)) {
                                    if (next >= 165 && next <= 193) {
                                        pc = 155;
                                    } else if ((!Class.forName(decodeString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                            .isInstance(error) || next < 165 || next > 193) && (!Class.forName(decodeString((short) key,
                                            (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 165 || next > 193)) {
                                        throw error;
                                    }
                                }
                            }
                        }
                    }
                    // The throwable is handed to the machine in SM.input before SM.execute(156),
                    // and continue resumes at the handler entry chosen above. The failing entry is
                    // not run again.
                    SM.input = error;
                    SM.execute(156);
                    continue;
                }
                // Runs only when case -46 breaks out of restart, so that case always continues at
                // entry 108.
                pc = 108;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
