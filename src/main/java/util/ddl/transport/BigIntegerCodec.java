/*
 * Drives a stack machine from integer opcode tables and carries out in Java the negative codes it
 * hands back: reflective lookups and calls, exception building, string rebuilding and jumps. The
 * three interpreter loops, execute, run and readBlobFrom, follow one pattern. Set operand to a
 * count, take that many values, act on them, place any result in input and return it with
 * execute(9); on a throwable, choose a resume position from ranges around the failing step or
 * rethrow. Class and method names come from decodeChars, decodeBytes and decodeByteString, reading
 * tables the static block sets up. initialize or the setters fill the two instance slots, which
 * readBlob combines, and encodeKey turns an object into bytes; the static counters are updated
 * without synchronization.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Holds two object slots (keyPair and peerKey) and static helpers that rebuild strings from tables;
 * every counter update keeps branchState and branchCounter in 0..127. Both readers produce a
 * byte array through reflective calls. The static fields are shared by every instance. readBlob
 * derives cursor from counter, and readBlobFrom can overwrite both.
 */
public class BigIntegerCodec {
    private static char[] alphabet;
    /**
     * Difference table for decodeBytes. encodeKey, initialize, deriveFromPrimary and readBlob also
     * index it directly to build decodeBytes arguments, and the three interpreters hand the array
     * reference itself to the machine.
     */
    private static final byte[] byteTable;
    /**
     * Passed to the machine through operand followed by execute(5), the same hand-over used for
     * cursor and counter.
     */
    private static int baseKey;
    /**
     * Indexed only to build the small arguments given to decodeByteString by the three interpreter
     * loops, including the class lookups inside their exception handlers.
     */
    private static byte[] byteBuffer;
    /**
     * Written by readBlob, which derives it from counter, and by the opcode steps that store an
     * int taken from the machine. Read back by the steps that pass it to the machine, so a value
     * set in one call is seen by later calls on any instance.
     */
    private static int cursor;
    /**
     * OR-ed with 0x41, 0x66 and 0x2f to derive further decodeByteString keys, so those bits are always
     * set in the derived keys whatever key holds.
     */
    private static int key;
    /**
     * Written only by opcode steps that store an int taken from the machine. readBlob reads it to
     * derive each value it gives cursor.
     */
    private static int counter;
    private Object result;
    /**
     * First object slot, set by setSource and initialize. deriveFromPrimary and readBlob read it
     * as the receiver of their reflective calls.
     */
    private Object keyPair;
    /**
     * Second object slot, set by setResult and initialize. getResult returns it, and readBlob
     * passes it, together with true, to its fourth reflective step.
     */
    private Object peerKey;
    /**
     * Source table for decodeChars, which reads the entries from offset to offset + length - 1, so
     * every caller's offset and length must stay inside this array.
     */
    private static char[] charTable;
    /**
     * Shifted left by one to form the decodeBytes offset for the write-method name in encodeKey.
     * For example, a seed of 5 would give an offset of 10.
     */
    private static int methodNameSeed;
    /**
     * Difference table for decodeAux, filled by initAux from the static block.
     */
    private static byte[] auxBytes;
    // The two parity counters: branchState stays odd and branchCounter even, so the checks
    // take their working branches.
    private static int branchState = 1;
    /**
     * Per-index multiplier in decodeChars. As a long, index * charKey is computed in 64 bits
     * before the char cast keeps only the low 16 bits.
     */
    private static long charKey;
    private static int auxSize;
    /**
     * Paired with branchState. decodeChars and initialize test the parity of branchCounter plus a
     * constant to choose a path, so its parity, not its size, decides which path runs.
     */
    private static int branchCounter;

    static {
        // byteTable is final, so this is its only assignment. Both arrays are set before initChars
        // and initAux run.
        byteTable = new byte[]{};
        byteBuffer = new byte[]{};
        // initChars must finish before any decodeChars call, since decodeChars reads both
        // charTable and charKey. Running it from the static block ties it to class initialization,
        // which completes before code outside the class can call a static method here.
        initChars();
        initAux();
    }

	/**
	 * Executes the opcode translation sequence to derive the intended logic for
	 * this module.
	 * 
	 * @return the result of the operation
	 * @throws GeneralException
	 */
	public static Object execute(final byte[] bigIntBytes) throws GeneralException {
		// The opcode table arrives as a string of raw bytes and is turned into ints two statements
		// below.
		final String opcodeInd = "";
		try {
			// The machine is built around the caller's bytes. Every later step talks to it only
			// through operand, input, condition and accumulator.
			final StackInterpreter runtime = new StackInterpreter(bigIntBytes);
			// One slot per opcode position. Every jump target set in the switch, the highest being
			// 765, indexes this array.
			final int[] integralSequence = new int[767];
			// ISO-8859-1 maps each char to one byte, and asIntBuffer reads the bytes as big-endian
			// ints, ByteBuffer's default order, four bytes per opcode. Filling 767 ints therefore
			// needs 3068 bytes, or get throws BufferUnderflowException before the loop starts.
			ByteBuffer.wrap(opcodeInd.getBytes("ISO-8859-1")).asIntBuffer().get(integralSequence, 0, 767);
			// Picks the byteBuffer slot used by several class-name lookups. Every assignment in
			// this method sets it to 116, so those lookups read the same slot as run and
			// readBlobFrom do.
			int tableIndex = 116;
			int pc = 0;

			// Runs until a code returns a value, a code throws a machine-held throwable, or a
			// throwable falls outside every handler range and is rethrown.
			while (true) {
				// Fixed before the step runs, so the handler tests the position just after the
				// failing instruction and not whatever a case may have set pc to.
				final int nextPc = pc + 1;
				try {
					// The machine runs one opcode and returns a code. Negative codes ask this loop
					// to do work or jump; any other code reaches default and moves to the next
					// position.
					switch (runtime.execute(integralSequence[pc])) {
					// Plain jump codes only set pc, which is an absolute index into
					// integralSequence.
					case -121:
						pc = 762;
						break;
					// Runs opcode 40 and branches on condition: 1 goes to 720, any other value to
					// 684.
					case -120: {
						runtime.execute(40);
						switch (runtime.condition) {
						case 1:
							pc = 720;
							break;
						default:
							pc = 684;
							break;
						}
						break;
					}
					case -119:
						pc = 757;
						break;
					// A condition of 70 goes to 10; every other value goes to 5.
					case -118: {
						runtime.execute(40);
						if (runtime.condition == 70) {
							pc = 10;
						} else {
							pc = 5;
						}
						break;
					}
					case -117:
						pc = 752;
						break;
					// Zero goes to 745, a position the last handler check covers; any other value
					// goes back to 1.
					case -116: {
						runtime.execute(40);
						if (runtime.condition == 0) {
							pc = 745;
						} else {
							pc = 1;
						}
						break;
					}
					// Ends with continue instead of break, which skips the tableIndex reset at the
					// bottom of the loop. Since tableIndex only ever holds 116, the two exits
					// leave the same state.
					case -115:
						pc = 5;
						continue;
					// Runs opcode 2 and treats condition as a boolean: zero jumps to 751, non-zero
					// falls through to nextPc. The same shape recurs below with opcodes 2, 3 and
					// 147 and different targets.
					case -114:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 751;
							break;
						}
						pc = nextPc;
						break;
					case -113:
						pc = 753;
						break;
					case -112:
						pc = 755;
						break;
					// Same zero test as above, here driven by opcode 147, with 743 as the taken
					// target.
					case -111:
						runtime.execute(147);
						if (runtime.condition == 0) {
							pc = 743;
							break;
						}
						pc = nextPc;
						break;
					case -110:
						pc = 676;
						break;
					case -109:
						pc = 733;
						break;
					case -108:
						runtime.execute(147);
						if (runtime.condition == 0) {
							pc = 732;
							break;
						}
						pc = nextPc;
						break;
					case -107:
						pc = 763;
						break;
					case -106:
						pc = 765;
						break;
					case -105:
						runtime.execute(147);
						if (runtime.condition == 0) {
							pc = 719;
							break;
						}
						pc = nextPc;
						break;
					case -104:
						pc = 118;
						break;
					case -103:
						pc = 711;
						break;
					case -102:
						runtime.execute(147);
						if (runtime.condition == 0) {
							pc = 710;
							break;
						}
						pc = nextPc;
						break;
					// Takes one int from the machine and stores it in the shared counter. readBlob
					// later reads counter to set cursor, so this value reaches that method too.
					case -101:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						counter = runtime.condition;
						pc = nextPc;
						break;
					// Hands the shared cursor to the machine through operand; execute(5) follows
					// every value passed this way.
					case -100:
						runtime.operand = cursor;
						runtime.execute(5);
						pc = nextPc;
						break;
					case -99:
						pc = 680;
						break;
					case -98:
						pc = 700;
						break;
					case -97:
						runtime.execute(3);
						if (runtime.condition == 0) {
							pc = 699;
							break;
						}
						pc = nextPc;
						break;
					// Takes one int from the machine into the shared cursor, the store that
					// matches the hand-over of cursor above.
					case -96:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						cursor = runtime.condition;
						pc = nextPc;
						break;
					// Hands the shared counter to the machine, the read side of the store done for
					// counter above.
					case -95:
						runtime.operand = counter;
						runtime.execute(5);
						pc = nextPc;
						break;
					case -94:
						pc = 386;
						break;
					case -93:
						pc = 33;
						break;
					case -92:
						pc = 173;
						break;
					case -91:
						pc = 84;
						break;
					case -90:
						pc = 734;
						break;
					// Takes two values, the message string first and then the cause. A cause that
					// is not a Throwable fails the cast with ClassCastException, which the handler
					// below treats like any other failure.
					case -89: {
						runtime.operand = 2;
						runtime.execute(7);
						runtime.execute(11);
						final String message = (String) runtime.accumulator;
						runtime.execute(11);
						runtime.input = new GeneralException(message, (Throwable) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Calls toString on the taken value. A null value raises NullPointerException,
					// which is routed to the handler.
					case -88:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = runtime.accumulator.toString();
						runtime.execute(9);
						pc = nextPc;
						break;
					// The taken value must be a byte array; HexCodec turns it into a string, which
					// is then handed back to the machine.
					case -87:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = HexCodec.toHexString((byte[]) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					// Takes the receiver first and the argument second, then calls a one-parameter
					// method on a class resolved from decodeByteString. The class, method name and
					// parameter type are all resolved before invoke, so a lookup failure happens
					// before the receiver is used.
					case -86: {
						runtime.operand = 2;
						runtime.execute(7);
						runtime.execute(11);
						final Object arg7 = runtime.accumulator;
						runtime.execute(11);
						final Object arg68 = runtime.accumulator;
						Object val;
						try {
							val = Class.forName(decodeByteString((short) 280, (byte) byteBuffer[41], (byte) byteBuffer[10]))
									.getMethod(decodeByteString((short) 340, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[89]),
											Class.forName(decodeByteString((short) 302, (byte) byteBuffer[116], (byte) byteBuffer[10])))
									.invoke(arg7, arg68);
						} catch (Throwable failure) {
							// Method.invoke wraps the callee's exception in
							// InvocationTargetException. Rethrowing getCause() lets the handler
							// test the callee's own exception type, while a failure with no cause,
							// such as a missing method, is rethrown as it is.
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						// The result goes to input and execute(9) hands it back; every case here
						// that produces a value ends the same way.
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// A fixed constant passed through operand and then execute(5), the same
					// hand-over used for cursor, counter and baseKey.
					case -85:
						runtime.operand = 29482;
						runtime.execute(5);
						pc = nextPc;
						break;
					// Builds an instance through the no-argument constructor of a class resolved
					// from decodeByteString. getDeclaredConstructor also finds non-public
					// constructors, but newInstance still enforces access checks.
					case -84: {
						final short arg280 = (short) 280;
						Object val;
						try {
							val = Class.forName(decodeByteString(arg280, (byte) byteBuffer[41], (byte) byteBuffer[10]))
									.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					case -83:
						pc = 598;
						break;
					case -82:
						pc = 596;
						break;
					case -81: {
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 595;
						} else {
							pc = nextPc;
						}
						break;
					}
					case -80:
						pc = 600;
						break;
					case -79:
						pc = 549;
						break;
					case -78:
						pc = 547;
						break;
					case -77:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 546;
							break;
						}
						pc = nextPc;
						break;
					case -76:
						pc = 551;
						break;
					case -75:
						pc = 486;
						break;
					case -74:
						pc = 484;
						break;
					case -73:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 483;
							break;
						}
						pc = nextPc;
						break;
					case -72:
						pc = 488;
						break;
					case -71:
						// Resolves a class by name and hands the Class object itself to the
						// machine, without creating an instance.
						runtime.input = Class.forName(decodeByteString((short) 261, (byte) byteBuffer[78], (byte) byteBuffer[10]));
						runtime.execute(9);
						pc = nextPc;
						break;
					case -70:
						pc = 443;
						break;
					case -69:
						pc = 440;
						break;
					case -68:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 439;
							break;
						}
						pc = nextPc;
						break;
					case -67:
						pc = 445;
						break;
					// Takes an int and then a byte array and passes them to the (int, byte[])
					// constructor of a resolved class. Integer.TYPE is the primitive int class, so
					// newInstance unboxes the boxed arg2 to match it.
					case -66: {
						runtime.operand = 2;
						runtime.execute(7);
						runtime.execute(8);
						final int arg2 = runtime.condition;
						runtime.execute(11);
						final byte[] arg70 = (byte[]) runtime.accumulator;
						Object val;
						try {
							val = Class.forName(decodeByteString((short) 261, (byte) byteBuffer[78], (byte) byteBuffer[10]))
									.getDeclaredConstructor(new Class[]{Integer.TYPE, byte[].class}).newInstance(arg2, arg70);
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Takes a byte array and two ints, in that order, and calls a static method
					// with parameters (byte[], int, int). The null receiver is allowed because
					// invoke ignores it for static methods.
					case -65: {
						runtime.operand = 3;
						runtime.execute(7);
						runtime.execute(11);
						final byte[] arg8 = (byte[]) runtime.accumulator;
						runtime.execute(8);
						final int arg15 = runtime.condition;
						runtime.execute(8);
						final int arg29 = runtime.condition;
						Object arg896;
						try {
							arg896 = Class
									.forName(decodeByteString((short) -byteBuffer[42], (byte) byteBuffer[116], (byte) byteBuffer[10]))
									.getMethod(decodeByteString((short) byteBuffer[338], (byte) -byteBuffer[232], (byte) byteBuffer[48]),
											new Class[]{byte[].class, Integer.TYPE, Integer.TYPE})
									.invoke(null, new Object[]{arg8, arg15, arg29});
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = arg896;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					case -64:
						pc = 384;
						break;
					case -63:
						pc = 382;
						break;
					case -62:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 381;
							break;
						}
						pc = nextPc;
						break;
					case -61:
						pc = 687;
						break;
					case -60:
						pc = 351;
						break;
					case -59:
						pc = 348;
						break;
					case -58:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 347;
							break;
						}
						pc = nextPc;
						break;
					case -57:
						pc = 353;
						break;
					case -56:
						runtime.operand = baseKey;
						runtime.execute(5);
						pc = nextPc;
						break;
					case -55:
						pc = 313;
						break;
					case -54:
						pc = 311;
						break;
					case -53:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 310;
							break;
						}
						pc = nextPc;
						break;
					case -52:
						pc = 315;
						break;
					case -51:
						pc = 257;
						break;
					case -50:
						pc = 255;
						break;
					case -49:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 254;
							break;
						}
						pc = nextPc;
						break;
					case -48:
						pc = 259;
						break;
					case -47:
						pc = 223;
						break;
					case -46:
						pc = 220;
						break;
					case -45:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 219;
							break;
						}
						pc = nextPc;
						break;
					case -44:
						pc = 225;
						break;
					case -43:
						pc = 171;
						break;
					case -42:
						pc = 169;
						break;
					case -41:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 168;
							break;
						}
						pc = nextPc;
						break;
					case -40:
						pc = 692;
						break;
					// Opcode 12 leaves the return value in accumulator. This case is the only
					// normal way out of execute.
					case -39:
						runtime.execute(12);
						return runtime.accumulator;
					// Jumps to 116 and sets tableIndex, then continues, which skips the reset at
					// the end of the loop body.
					case -38:
						pc = 116;
						tableIndex = 116;
						continue;
					case -37:
						pc = 114;
						break;
					case -36:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 113;
							break;
						}
						pc = nextPc;
						break;
					case -35:
						pc = 701;
						break;
					// Wraps the Object[] argument in a one-element array, so invoke passes it as
					// the method's single parameter instead of spreading its elements as separate
					// arguments.
					case -34: {
						runtime.operand = 2;
						runtime.execute(7);
						runtime.execute(11);
						final Object target = runtime.accumulator;
						runtime.execute(11);
						final Object[] arg51 = (Object[]) runtime.accumulator;
						Object val;
						try {
							val = Class.forName(decodeByteString((short) 116, (byte) byteBuffer[135], (byte) byteBuffer[10]))
									.getMethod(decodeByteString((short) 94, (byte) (-byteBuffer[232]), (byte) byteBuffer[135]),
											Class.forName(decodeByteString((short) (key | 0x2f), (byte) byteBuffer[70], (byte) byteBuffer[46])))
									.invoke(target, new Object[]{arg51});
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Takes a Class and then a Class[] and hands back the declared constructor
					// with those parameter types; a null Class raises NullPointerException.
					case -33: {
						runtime.operand = 2;
						runtime.execute(7);
						runtime.execute(11);
						final Class arg95 = (Class) runtime.accumulator;
						runtime.execute(11);
						runtime.input = arg95.getDeclaredConstructor((Class[]) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Hands back the class object for byte arrays, for use as a parameter type in
					// later lookups.
					case -32:
						runtime.input = byte[].class;
						runtime.execute(9);
						pc = nextPc;
						break;
					case -31:
						pc = 82;
						break;
					case -30:
						pc = 80;
						break;
					case -29:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 79;
							break;
						}
						pc = nextPc;
						break;
					case -28:
						pc = 723;
						break;
					// Three-way branch on opcode 40's condition: 4 goes to 157, 48 to 72, and any
					// other value to 642.
					case -27: {
						runtime.execute(40);
						final int arg271 = runtime.condition;
						if (arg271 == 4) {
							pc = 157;
						} else if (arg271 != 48) {
							pc = 642;
						} else {
							pc = 72;
						}
						break;
					}
					// Takes three values: the receiver for invoke, then two arguments for a
					// two-parameter method. With two arguments, invoke treats the Object[] as an
					// ordinary second argument rather than as the varargs array.
					case -26: {
						runtime.operand = 3;
						runtime.execute(7);
						runtime.execute(11);
						final Object target = runtime.accumulator;
						runtime.execute(11);
						final Object arg4 = runtime.accumulator;
						runtime.execute(11);
						final Object[] arg69 = (Object[]) runtime.accumulator;
						final short arg49 = (short) 317;
						Object val;
						try {
							val = Class.forName(decodeByteString(arg49, (byte) (arg49 & 0x5a), (byte) byteBuffer[10]))
									.getMethod(decodeByteString((short) 89, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[37]),
											Class.forName(decodeByteString((short) (key | 0x66), (byte) byteBuffer[tableIndex], (byte) byteBuffer[10])),
											Class.forName(decodeByteString((short) (key | 0x2f), (byte) byteBuffer[70], (byte) byteBuffer[46])))
									.invoke(target, arg4, arg69);
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Takes a Class, a method name and a Class[] of parameter types, in that
					// order, and hands back the matching public method. getMethod throws
					// NoSuchMethodException when none matches.
					case -25: {
						runtime.operand = 3;
						runtime.execute(7);
						runtime.execute(11);
						final Class owner = (Class) runtime.accumulator;
						runtime.execute(11);
						final String arg27 = (String) runtime.accumulator;
						runtime.execute(11);
						runtime.input = owner.getMethod(arg27, (Class[]) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					case -24:
						runtime.input = Class.forName(decodeByteString((short) 302, (byte) byteBuffer[tableIndex], (byte) byteBuffer[10]));
						runtime.execute(9);
						pc = nextPc;
						break;
					// Allocates a Class array of the taken length, to be filled with parameter
					// types. A negative length throws NegativeArraySizeException.
					case -23:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						runtime.input = new Class[runtime.condition];
						runtime.execute(9);
						pc = nextPc;
						break;
					// Class.forName with one argument uses this class's loader and initializes the
					// named class if it has not been initialized yet.
					case -22:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = Class.forName((String) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					// The three ints for decodeBytes are narrowed to short, keeping only the low
					// 16 bits. For example, 70000 becomes 4464.
					case -21: {
						runtime.operand = 3;
						runtime.execute(7);
						runtime.execute(8);
						final int arg11 = runtime.condition;
						runtime.execute(8);
						final int arg16 = runtime.condition;
						runtime.execute(8);
						runtime.input = decodeBytes((short) arg11, (short) arg16, (short) runtime.condition);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Hands over the byteTable reference as it is, so the machine refers to the
					// same array that decodeBytes reads.
					case -20:
						runtime.input = byteTable;
						runtime.execute(9);
						pc = nextPc;
						break;
					// Builds an array whose component type is a class resolved from
					// decodeByteString, sized by the taken int. A negative length throws
					// NegativeArraySizeException.
					case -19: {
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						final int length = runtime.condition;
						runtime.input = Array.newInstance(Class.forName(decodeByteString((short) (key | 0x66),
								(byte) byteBuffer[tableIndex], (byte) byteBuffer[10])), length);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Jump codes from here down end with continue and skip the tableIndex reset,
					// which has no effect while tableIndex stays 116.
					case -18:
						pc = 31;
						continue;
					case -17:
						pc = 29;
						continue;
					// Same zero test on opcode 2 as earlier cases, written with continue on both
					// branches.
					case -16:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 28;
							continue;
						} else {
							pc = nextPc;
							continue;
						}
					// Takes one receiver and calls a no-argument method on it. getMethod accepts
					// null for the parameter types and invoke accepts null for the arguments, each
					// treated as an empty list.
					case -15: {
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						final Object target = runtime.accumulator;
						Object val;
						try {
							val = Class.forName(decodeByteString((short) byteBuffer[46], (byte) byteBuffer[70], (byte) byteBuffer[10]))
									.getMethod(decodeByteString((short) (byteBuffer[1] + 1), (byte) byteBuffer[13], (byte) byteBuffer[15]), null)
									.invoke(target, null);
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					case -14:
						pc = 712;
						continue;
					// Another fixed constant handed over through operand and execute(5).
					case -13:
						runtime.operand = 49811;
						runtime.execute(5);
						pc = nextPc;
						break;
					// Opcode 12 leaves a throwable in accumulator and it is thrown here. It lands
					// in the catch below like any other failure, so the handler ranges decide
					// whether the table catches its own throw.
					case -12:
						runtime.execute(12);
						throw (Throwable) runtime.accumulator;
					// Takes a single message string and builds a GeneralException without a cause.
					case -11:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = new GeneralException((String) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
					// No-argument call on a class resolved with key 302. The method-name key is
					// the negated byteBuffer entry and the second decodeByteString argument is
					// that key minus one, both worked out before the lookup.
					case -10: {
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						final Object target = runtime.accumulator;
						final short arg52 = (short) 302;
						Object val;
						try {
							final Class targetClass = Class.forName(decodeByteString(arg52, (byte) byteBuffer[tableIndex], (byte) byteBuffer[10]));
							final short arg75 = (short) -byteBuffer[186];
							val = targetClass.getMethod(decodeByteString(arg75, (byte) (arg75 - 1), (byte) byteBuffer[37]), null)
									.invoke(target, null);
						} catch (Throwable failure) {
							final Throwable cause = failure.getCause();
							if (cause != null) {
								throw cause;
							}
							throw failure;
						}
						runtime.input = val;
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Takes offset, key and length for decodeChars. The key is narrowed to char,
					// keeping its low 16 bits.
					case -9: {
						runtime.operand = 3;
						runtime.execute(7);
						runtime.execute(8);
						final int arg9 = runtime.condition;
						runtime.execute(8);
						final int arg14 = runtime.condition;
						runtime.execute(8);
						runtime.input = decodeChars(arg9, (char) arg14, runtime.condition);
						runtime.execute(9);
						pc = nextPc;
						break;
					}
					// Passes zero to the machine through operand.
					case -8:
						runtime.operand = 0;
						runtime.execute(5);
						pc = nextPc;
						break;
					case -7:
						pc = 17;
						continue;
					case -6:
						pc = 10;
						continue;
					case -5:
						runtime.execute(3);
						if (runtime.condition == 0) {
							pc = 9;
							continue;
						} else {
							pc = nextPc;
							continue;
						}
					case -4:
						pc = 758;
						continue;
					case -3:
						pc = 760;
						continue;
					case -2:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 4;
							continue;
						} else {
							pc = nextPc;
							continue;
						}
					case -1:
						pc = 672;
						continue;
					// Any code without a case, including zero and every positive code, moves on to
					// the next position.
					default:
						pc = nextPc;
						break;
					}
				} catch (Throwable error) {
					// Pick the recovery target from the failing instruction's position and the error type
					final boolean instance = Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
							.isInstance(error);
					// 662 is the default target. It stays when the error's type matches one of the
					// checks inside a guarded range and no later branch moves pc. Each clause
					// reads as "not this type, or outside this range", so a conjunction is false
					// exactly when some typed range covers nextPc.
					pc = 662;
					// Each type check resolves its class through decodeByteString. If that
					// resolution throws, the new exception leaves this handler and reaches the
					// outer catch, which ends execute.
					if ((!instance || nextPc < 1 || nextPc > 5)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 1 || nextPc > 5)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 1 || nextPc > 5)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 5 || nextPc > 10)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 5 || nextPc > 10)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 5 || nextPc > 10)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 10 || nextPc > 17)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 10 || nextPc > 17)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 10 || nextPc > 17)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 17 || nextPc > 23)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 17 || nextPc > 23)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 17 || nextPc > 23)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 23 || nextPc > 29)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 23 || nextPc > 29)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 23 || nextPc > 29)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 29 || nextPc > 31)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 29 || nextPc > 31)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 29 || nextPc > 31)
							&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 31 || nextPc > 33)
							&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 31 || nextPc > 33)
							&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 31 || nextPc > 33)) {
						// Positions 33 to 69 resume at 23 for any throwable, with no type test.
						// Example: a failure at pc 49 gives nextPc 50; every clause above is true
						// because 50 exceeds 33, so this branch sets pc to 23.
						if (nextPc >= 33 && nextPc <= 69) {
							pc = 23;
						} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 33 || nextPc > 72)
								&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 33 || nextPc > 72)
								&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 33 || nextPc > 72)
								&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 72 || nextPc > 74)
								&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 72 || nextPc > 74)
								&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 72 || nextPc > 74)
								&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 74 || nextPc > 80)
								&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 74 || nextPc > 80)
								&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 74 || nextPc > 80)
								&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 80 || nextPc > 82)
								&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 80 || nextPc > 82)
								&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 80 || nextPc > 82)
								&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 82 || nextPc > 84)
								&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 82 || nextPc > 84)
								&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 82 || nextPc > 84)) {
							// Same pattern one level down: positions 84 to 106 resume at 74 for
							// any throwable. A typed match in the ranges just above keeps pc at
							// 662.
							if (nextPc >= 84 && nextPc <= 106) {
								pc = 74;
							} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 84 || nextPc > 108)
									&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 84 || nextPc > 108)
									&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 84 || nextPc > 108)
									&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 108 || nextPc > 114)
									&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 108 || nextPc > 114)
									&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 108 || nextPc > 114)
									&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 114 || nextPc > 116)
									&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 114 || nextPc > 116)
									&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 114 || nextPc > 116)
									&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 116 || nextPc > 118)
									&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 116 || nextPc > 118)
									&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 116 || nextPc > 118)) {
								// Positions 118 to 157 resume at 108. Each nested level first
								// tests its untyped span, then falls into the typed ranges that
								// follow it.
								if (nextPc >= 118 && nextPc <= 157) {
									pc = 108;
								} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 118 || nextPc > 157)
										&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 118 || nextPc > 157)
										&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 118 || nextPc > 157)
										&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 157 || nextPc > 163)
										&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 157 || nextPc > 163)
										&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 157 || nextPc > 163)
										&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 163 || nextPc > 169)
										&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 163 || nextPc > 169)
										&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 163 || nextPc > 169)
										&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 169 || nextPc > 171)
										&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 169 || nextPc > 171)
										&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 169 || nextPc > 171)
										&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 171 || nextPc > 173)
										&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 171 || nextPc > 173)
										&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 171 || nextPc > 173)) {
									// Positions 173 to 207 resume at 163 for any throwable.
									if (nextPc >= 173 && nextPc <= 207) {
										pc = 163;
									} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 173 || nextPc > 214)
											&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 173 || nextPc > 214)
											&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 173 || nextPc > 214)
											&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 214 || nextPc > 220)
											&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 214 || nextPc > 220)
											&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 214 || nextPc > 220)
											&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 220 || nextPc > 223)
											&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 220 || nextPc > 223)
											&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 220 || nextPc > 223)
											&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 223 || nextPc > 225)
											&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 223 || nextPc > 225)
											&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 223 || nextPc > 225)) {
										// Positions 225 to 249 resume at 214 for any throwable.
										if (nextPc >= 225 && nextPc <= 249) {
											pc = 214;
										} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 225 || nextPc > 249)
												&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 225 || nextPc > 249)
												&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 225 || nextPc > 249)
												&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 249 || nextPc > 255)
												&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 249 || nextPc > 255)
												&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 249 || nextPc > 255)
												&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 255 || nextPc > 257)
												&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 255 || nextPc > 257)
												&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 255 || nextPc > 257)
												&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 257 || nextPc > 259)
												&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 257 || nextPc > 259)
												&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 257 || nextPc > 259)) {
											// Positions 259 to 303 resume at 249 for any
											// throwable.
											if (nextPc >= 259 && nextPc <= 303) {
												pc = 249;
											} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 259 || nextPc > 305)
													&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 259 || nextPc > 305)
													&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 259 || nextPc > 305)
													&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 305 || nextPc > 311)
													&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 305 || nextPc > 311)
													&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 305 || nextPc > 311)
													&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 311 || nextPc > 313)
													&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 311 || nextPc > 313)
													&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 311 || nextPc > 313)
													&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 313 || nextPc > 315)
													&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 313 || nextPc > 315)
													&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 313 || nextPc > 315)) {
												// Positions 315 to 340 resume at 305 for any
												// throwable.
												if (nextPc >= 315 && nextPc <= 340) {
													pc = 305;
												} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 315 || nextPc > 342)
														&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 315 || nextPc > 342)
														&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 315 || nextPc > 342)
														&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 342 || nextPc > 348)
														&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 342 || nextPc > 348)
														&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 342 || nextPc > 348)
														&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 348 || nextPc > 351)
														&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 348 || nextPc > 351)
														&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 348 || nextPc > 351)
														&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 351 || nextPc > 353)
														&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 351 || nextPc > 353)
														&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 351 || nextPc > 353)) {
													// Positions 353 to 376 resume at 342 for any
													// throwable.
													if (nextPc >= 353 && nextPc <= 376) {
														pc = 342;
													} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 353 || nextPc > 376)
															&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 353 || nextPc > 376)
															&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 353 || nextPc > 376)
															&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 376 || nextPc > 382)
															&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 376 || nextPc > 382)
															&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 376 || nextPc > 382)
															&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 382 || nextPc > 384)
															&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 382 || nextPc > 384)
															&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 382 || nextPc > 384)
															&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 384 || nextPc > 386)
															&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 384 || nextPc > 386)
															&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 384 || nextPc > 386)) {
														// Positions 386 to 414 resume at 376 for any
														// throwable.
														if (nextPc >= 386 && nextPc <= 414) {
															pc = 376;
														} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 386 || nextPc > 434)
																&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 386 || nextPc > 434)
																&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 386 || nextPc > 434)
																&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 434 || nextPc > 440)
																&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 434 || nextPc > 440)
																&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 434 || nextPc > 440)
																&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 440 || nextPc > 443)
																&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 440 || nextPc > 443)
																&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 440 || nextPc > 443)
																&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 443 || nextPc > 445)
																&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 443 || nextPc > 445)
																&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 443 || nextPc > 445)) {
															// Positions 445 to 476 resume at 434 for any
															// throwable.
															if (nextPc >= 445 && nextPc <= 476) {
																pc = 434;
															} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 445 || nextPc > 478)
																	&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 445 || nextPc > 478)
																	&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 445 || nextPc > 478)
																	&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 478 || nextPc > 484)
																	&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 478 || nextPc > 484)
																	&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 478 || nextPc > 484)
																	&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 484 || nextPc > 486)
																	&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 484 || nextPc > 486)
																	&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 484 || nextPc > 486)
																	&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 486 || nextPc > 488)
																	&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 486 || nextPc > 488)
																	&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 486 || nextPc > 488)) {
																// Positions 488 to 534 resume at 478 for any
																// throwable.
																if (nextPc >= 488 && nextPc <= 534) {
																	pc = 478;
																} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 488 || nextPc > 541)
																		&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 488 || nextPc > 541)
																		&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 488 || nextPc > 541)
																		&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 541 || nextPc > 547)
																		&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 541 || nextPc > 547)
																		&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 541 || nextPc > 547)
																		&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 547 || nextPc > 549)
																		&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 547 || nextPc > 549)
																		&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 547 || nextPc > 549)
																		&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 549 || nextPc > 551)
																		&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 549 || nextPc > 551)
																		&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 549 || nextPc > 551)) {
																	// Positions 551 to 587 resume at 541 for any
																	// throwable.
																	if (nextPc >= 551 && nextPc <= 587) {
																		pc = 541;
																	} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 551 || nextPc > 590)
																			&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 551 || nextPc > 590)
																			&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 551 || nextPc > 590)
																			&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 590 || nextPc > 596)
																			&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 590 || nextPc > 596)
																			&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 590 || nextPc > 596)
																			&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 596 || nextPc > 598)
																			&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 596 || nextPc > 598)
																			&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 596 || nextPc > 598)
																			&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 598 || nextPc > 600)
																			&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 598 || nextPc > 600)
																			&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 598 || nextPc > 600)) {
																		// Positions 600 to 642 resume at 590; the typed
																		// checks after it cover 642 to 662 and 745 to 752.
																		if (nextPc >= 600 && nextPc <= 642) {
																			pc = 590;
																		} else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 600 || nextPc > 642)
																				&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 600 || nextPc > 642)
																				&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 600 || nextPc > 642)
																				&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 642 || nextPc > 662)
																				&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 642 || nextPc > 662)
																				&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 642 || nextPc > 662)
																				&& (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || nextPc < 745 || nextPc > 752)
																				&& (!Class.forName(decodeByteString((short) -byteBuffer[3], (byte) byteBuffer[89], (byte) byteBuffer[10])).isInstance(error) || nextPc < 745 || nextPc > 752)
																				&& (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || nextPc < 745 || nextPc > 752)) {
																			// Reached only when no typed range matched. A nextPc
																			// from 746 to 752 resumes at 744, and any other
																			// position rethrows the original error to the outer
																			// catch. Example: nextPc 700 fails every range test
																			// and is below 746, so it is rethrown; a matching
																			// type at nextPc 748 makes the conjunction false
																			// instead and keeps 662.
																			if (nextPc < 746 || nextPc > 752) {
																				throw error;
																			}
																			pc = 744;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// The caught throwable is handed to the machine and opcode 156 runs before the
					// loop resumes at the chosen pc.
					runtime.input = error;
					runtime.execute(156);
				}
				// Runs after every case that ends with break and after the handler. Cases that end
				// with continue skip it.
				tableIndex = 116;
			}
		} catch (Throwable t) {
			// sneakyThrow rethrows t unchanged, so checked exceptions leave execute without being
			// wrapped. The throw keyword tells the compiler the statement cannot complete
			// normally.
			throw sneakyThrow(t);
		}
	}


    // Interprets the embedded opcode table on the stack machine; a throwable raised inside a
    // guarded range of the table is handed back to the machine instead of being rethrown.
    public static Object run() throws GeneralException {
        // Anything escaping the interpreter leaves as whatever sneakyThrow returns. This includes
        // throwables the handler chain declines and failures while resolving handler classes.
        try {
            // Built with no arguments, unlike the other two interpreters, which pass the caller's
            // bytes or this instance and a config.
            StackInterpreter SM = new StackInterpreter();
            int pc = 0;
            while (true) {
                // Taken before the step runs. It serves both as the fall-through position and as
                // the position the handler tests against its ranges.
                int next = pc + 1;
                // The labeled blocks replace shared tails: a case breaks to a label to run the
                // code after that block. break callConstructor, callWithArgs, callNoArgs and
                // callOnTarget reach the reflective call for that shape, and break pushValue and
                // pushResult reach execute(9) with the value already in SM.input. break failed
                // reaches the handler, and break restart skips everything and sets pc to 108.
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
                                                // Assigned only by the case that leaves the switch
                                                // with a plain break. Every other case exits by
                                                // continue, a labeled break or a throw, so flag is
                                                // definitely assigned when it is read after the
                                                // switch.
                                                int flag;
                                                try {
                                                    // The opcode table is an array literal indexed by
                                                    // pc, built anew on each step. A pc past its end
                                                    // throws ArrayIndexOutOfBoundsException, which the
                                                    // catch below routes to the handler.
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
                                                        // Breaks out of restart, which skips the handler and
                                                        // sets pc to 108.
                                                        case -46:
                                                            break restart;
                                                        case -45:
                                                            pc = 226;
                                                            continue;
                                                        // The only case that leaves the switch with a plain
                                                        // break. It saves condition in flag; after the
                                                        // switch a zero flag jumps to 225, and any other
                                                        // value moves to next.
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
                                                        // Message first, then cause, as in execute. break
                                                        // pushValue sends the new exception straight to
                                                        // execute(9).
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
                                                        // Opcode 12 leaves the return value in accumulator;
                                                        // this is run's only normal exit.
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
                                                        // Saves the constructor object and its argument
                                                        // array, then breaks callConstructor to reach the
                                                        // reflective call placed after that block.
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
                                                        // Takes a Class and a Class[] and hands back the
                                                        // declared constructor; it needs no shared tail
                                                        // beyond execute(9).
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
                                                        // Three values, in order: the reflected method, the
                                                        // receiver for it, and its argument array.
                                                        // methodClassKey 317 also feeds the second
                                                        // decodeByteString argument as 317 & 0x5a, which is
                                                        // 24.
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
                                                            SM.input = Class.forName(decodeByteString((short) 302, (byte) byteBuffer[116],
                                                                    (byte) byteBuffer[10]));
                                                            break pushResult;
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
                                                        case -12:
                                                            SM.input = byteTable;
                                                            break pushResult;
                                                        // Unlike execute, which reads
                                                        // byteBuffer[tableIndex], this step reads
                                                        // byteBuffer[116] directly; the two are the same
                                                        // slot.
                                                        case -11:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(8);
                                                                int len = SM.condition;
                                                                SM.input = Array.newInstance(Class.forName(decodeByteString((short) (key
                                                                        | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])), len);
                                                                break pushResult;
                                                            }
                                                        // Throws the machine-held throwable. It is caught at
                                                        // the switch's catch and reaches the handler through
                                                        // break failed.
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
                                                        // Saves the receiver and breaks callNoArgs to reach
                                                        // the no-argument reflective call after that block.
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
                                                        // Saves the receiver together with class key 302.
                                                        // This is the only case that breaks callOnTarget, so
                                                        // classKey is always 302 when that path runs.
                                                        case -4:
                                                            {
                                                                SM.operand = 1;
                                                                SM.execute(7);
                                                                SM.execute(11);
                                                                target = SM.accumulator;
                                                                classKey = (short) 302;
                                                                break callOnTarget;
                                                            }
                                                        // Takes offset, key and length; the key is narrowed
                                                        // to char before decodeChars runs.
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
                                                        default:
                                                            pc = next;
                                                            continue;
                                                    }
                                                } catch (Throwable t) {
                                                    // Any throwable from the step itself, including a
                                                    // ClassCastException from a taken value, goes to the
                                                    // handler with its own type.
                                                    error = t;
                                                    break failed;
                                                }
                                                // Reached only from the plain break of the flag
                                                // case. Zero jumps to 225, and non-zero continues at
                                                // next.
                                                if (flag == 0) {
                                                    pc = 225;
                                                    continue;
                                                }
                                                pc = next;
                                                continue;
                                            }
                                            Object value;
                                            try {
                                                // Reached only by break callConstructor. The
                                                // argument array is wrapped in one more array, so
                                                // the reflected call receives it as one parameter.
                                                value = Class.forName(decodeByteString((short) 116, (byte) byteBuffer[135], (byte) byteBuffer[10]))
                                                        .getMethod(decodeByteString((short) 94, (byte) -byteBuffer[232], (byte) byteBuffer[135]),
                                                        Class.forName(decodeByteString((short) (key | 0x2f), (byte) byteBuffer[70],
                                                        (byte) byteBuffer[46]))).invoke(constructor, new Object[]{constructorArgs});
                                            } catch (Throwable t) {
                                                try {
                                                    // Unwraps InvocationTargetException so the handler
                                                    // tests the callee's own exception type; a failure
                                                    // without a cause is passed on as it is.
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
                                        Object value;
                                        try {
                                            // Reached by break callWithArgs. It invokes the
                                            // reflected method on invokeTarget with invokeArgs,
                                            // passed as two arguments to a two-parameter method.
                                            value = Class.forName(decodeByteString(methodClassKey, (byte) (methodClassKey & 0x5a), (byte) byteBuffer[10]))
                                                    .getMethod(decodeByteString((short) 89, (byte) (byteBuffer[275] + 1), (byte) byteBuffer[37]),
                                                    Class.forName(decodeByteString((short) (key | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])),
                                                    Class.forName(decodeByteString((short) (key | 0x2f), (byte) byteBuffer[70], (byte) byteBuffer[46])))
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
                                    // Shared tail for break pushValue and for the call-with-args
                                    // path, which falls out of its block here: hands SM.input back
                                    // and advances.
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
                                    // Reached by break callNoArgs. It calls a no-argument method
                                    // on noArgTarget, and the result goes to pushResult's tail.
                                    value = Class.forName(decodeByteString((short) byteBuffer[46], (byte) byteBuffer[70], (byte) byteBuffer[10]))
                                            .getMethod(decodeByteString((short) (byteBuffer[1] + 1), (byte) byteBuffer[13], (byte) byteBuffer[15]), null)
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
                            Object value;
                            try {
                                // Reached by break callOnTarget, which only the class-key-302 case
                                // takes. The method-name key is worked out from byteBuffer before
                                // the lookup, as in execute.
                                Class cls = Class.forName(decodeByteString(classKey, (byte) byteBuffer[116], (byte) byteBuffer[10]));
                                short nameKey = (short) -byteBuffer[186];
                                value = cls.getMethod(decodeByteString(nameKey, (byte) (nameKey - 1), (byte) byteBuffer[37]), null).invoke(target, null);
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
                        // Tail shared by break pushResult and the callOnTarget path, which reaches
                        // it by falling out of its block.
                        try {
                            SM.execute(9);
                            pc = next;
                            continue;
                        } catch (Throwable t) {
                            error = t;
                        }
                    }
                    // Handler for run, with ranges keyed on next. It tests two exception types
                    // where execute tests three.
                    boolean instance = Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error);
                    // 193 is the default target and stays when a typed range covers next. Example:
                    // a matching type at next 10 makes a clause false, so pc stays 193.
                    pc = 193;
                    if ((!instance || next < 1 || next > 7) && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10]))
                            .isInstance(error) || next < 1 || next > 7) && (!Class.forName(decodeByteString((short) (key | 0x41),
                            (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 7 || next > 13)
                            && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 7
                            || next > 13) && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                            .isInstance(error) || next < 13 || next > 15) && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46],
                            (byte) byteBuffer[10])).isInstance(error) || next < 13 || next > 15) && (!Class.forName(decodeByteString((short) (key
                            | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 15 || next > 17)
                            && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 15
                            || next > 17)) {
                        // Positions 17 to 54 resume at 7 for any throwable. Example: next 30
                        // passes every clause above because 30 exceeds 17, so pc becomes 7.
                        if (next >= 17 && next <= 54) {
                            pc = 7;
                        } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error)
                                || next < 17 || next > 62) && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10]))
                                .isInstance(error) || next < 17 || next > 62) && (!Class.forName(decodeByteString((short) (key | 0x41),
                                (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 62 || next > 68)
                                && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 62
                                || next > 68) && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                .isInstance(error) || next < 68 || next > 70) && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46],
                                (byte) byteBuffer[10])).isInstance(error) || next < 68 || next > 70) && (!Class.forName(decodeByteString((short) (key
                                | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(error) || next < 70 || next > 72)
                                && (!Class.forName(decodeByteString((short) key, (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 70
                                || next > 72)) {
                            // Positions 72 to 97 resume at 62 for any throwable.
                            if (next >= 72 && next <= 97) {
                                pc = 62;
                            } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 72 || next > 97) && (!Class.forName(decodeByteString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 72 || next > 97)
                                    && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 97 || next > 103) && (!Class.forName(decodeByteString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 97 || next > 103)
                                    && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 103 || next > 106) && (!Class.forName(decodeByteString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 103 || next > 106)
                                    && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                    .isInstance(error) || next < 106 || next > 108) && (!Class.forName(decodeByteString((short) key,
                                    (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 106 || next > 108)) {
                                // Positions 108 to 153 resume at 97 for any throwable.
                                if (next >= 108 && next <= 153) {
                                    pc = 97;
                                } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 108 || next > 155) && (!Class.forName(decodeByteString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 108 || next > 155)
                                        && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 155 || next > 161) && (!Class.forName(decodeByteString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 155 || next > 161)
                                        && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 161 || next > 163) && (!Class.forName(decodeByteString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 161 || next > 163)
                                        && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                        .isInstance(error) || next < 163 || next > 165) && (!Class.forName(decodeByteString((short) key,
                                        (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 163 || next > 165)) {
                                    // Positions 165 to 193 resume at 155. Any position left over
                                    // fails the final test on both clauses and is rethrown.
                                    if (next >= 165 && next <= 193) {
                                        pc = 155;
                                    } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
                                            .isInstance(error) || next < 165 || next > 193) && (!Class.forName(decodeByteString((short) key,
                                            (byte) byteBuffer[46], (byte) byteBuffer[10])).isInstance(error) || next < 165 || next > 193)) {
                                        // The rethrown error leaves run through the outer catch
                                        // and sneakyThrow, unchanged.
                                        throw error;
                                    }
                                }
                            }
                        }
                    }
                    // The machine receives the throwable through input and opcode 156 before
                    // resuming. continue skips the pc = 108 assignment that only break restart
                    // reaches.
                    SM.input = error;
                    SM.execute(156);
                    continue;
                }
                // Only break restart reaches this assignment; every other path through the loop
                // body ends with continue or leaves the method.
                pc = 108;
            }
        } catch (Throwable t) {
            // Every throwable leaving the loop, including one raised while resolving handler
            // classes, is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }


    /**
     * Rebuilds length characters from charTable starting at offset: each is the table entry XOR
     * (index * charKey) XOR key, cut to 16 bits. Length 0 gives an empty string, a negative length
     * throws NegativeArraySizeException, and reading past charTable throws
     * ArrayIndexOutOfBoundsException. The start index follows branchCounter's parity, so equal
     * arguments can give a different first character.
     */
    private static String decodeChars(int offset, char key, int length) {
        // branchCounter stays in 0..127, so state lies in 125..252 and is never negative;
        // branchState takes state modulo 128.
        int state = branchCounter + 125;
        branchState = state % 128;
        char[] chars = new char[length];
        // the even branch starts one character later
        int index = state % 2 == 0 ? 1 : 0;
        // On the even start chars[0] keeps the char default '\0'. Example: branchCounter 0 gives
        // state 125, odd, so index starts at 0 and every slot is filled.
        while (index < length) {
            // Recomputed from branchState on each pass, so its value after the loop does not
            // depend on how many characters were built.
            branchCounter = (branchState + 49) % 128;
            // index * charKey is a long product that may overflow, but only its low 16 bits
            // survive the char cast. At index 0 the product is zero, so the first character
            // depends only on the table entry and key.
            chars[index] = (char) (charTable[offset + index] ^ index * charKey ^ key);
            index++;
        }
        String str = new String(chars);
        // Leaves branchCounter at (branchState + 25) % 128. With branchState 125 that is 22, even,
        // so the next call starts at index 0 again.
        branchCounter = (branchState + 25) % 128;
        return str;
    }

    /**
     * Rebuilds a string from a running value: the first byte is 119 - base, and each later byte
     * subtracts table[position] + 3 while walking byteTable up from 551 - offset. The string has
     * lengthDelta + 4 characters. Example: base 100, lengthDelta 0 and offset 226 start at 19,
     * read positions 325, 326 and 327, and give 4 characters.
     */
    private static String decodeBytes(short base, short lengthDelta, short offset) {
        // A larger offset starts lower in the table; offset 226 starts at 325 and offset 547 at 4.
        int position = 551 - offset;
        byte[] table = byteTable;
        // lengthDelta -4 gives a zero-length array, so the first store throws
        // ArrayIndexOutOfBoundsException. Below -4 the allocation throws
        // NegativeArraySizeException.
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
            // Only base sets the starting value; lengthDelta and offset play no part in it.
            value = 119 - base;
        }
        while (true) {
            // The running int can leave the byte range; the cast keeps only its low 8 bits, so
            // -130 is stored as 126.
            out[index] = (byte) value;
            // The return check sits between the store and the next table read, so an n-byte string
            // reads the table n - 1 times.
            if (index == last) {
                // The deprecated String(byte[], int hibyte) constructor with hibyte 0 maps each
                // byte b to the char b & 0xFF, with no charset decoding.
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
            // Counter update; mode alone decides the path.
            branchState = (branchCounter + 57) % 128;
            // Mode 0 returns straight from one no-argument reflective call. The cast throws
            // ClassCastException if the callee returns anything other than byte[].
            if (mode == 0) {
                branchCounter = (branchState + 5) % 128;
                try {
                    return (byte[]) Class.forName(decodeBytes((byte) -byteTable[71], (byte) (byteTable[6] + 1), (short) 226))
                            .getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[4], (short) 235), new Class[0])
                            .invoke(key, new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            Object component;
            try {
                // The same lookup runs again for componentAgain, so each integer is read from its
                // own call on key rather than from one shared result.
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
            // Shared by both integer lookups as the decodeBytes offset for the class name. The two
            // reads then differ only in the offset given for the method name.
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
            // toByteArray gives the minimal two's-complement form, so a positive value with its
            // top bit set gains a leading 0x00. A 256-bit value with its high bit set comes out as
            // 33 bytes.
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
                // The single 0x04 byte goes first, ahead of both padded integers.
                stream.write(4);
                // drop leading zero bytes only while the value is longer than 32 bytes
                while (firstBytes.length > 32 && firstBytes[0] == 0) {
                    // Example: 33 bytes starting with 0x00 lose one byte and become 32. A 32-byte
                    // array is left alone even if it starts with zero, because the loop tests the
                    // length first.
                    firstBytes = Arrays.copyOfRange(firstBytes, 1, firstBytes.length);
                }
                while (secondBytes.length > 32 && secondBytes[0] == 0) {
                    secondBytes = Arrays.copyOfRange(secondBytes, 1, secondBytes.length);
                }
                // Left-pads with zeros to 32 bytes; at 32 or more bytes the loop body does not
                // run. Two integers of at most 32 bytes give 1 + 32 + 32 = 65 bytes, while a
                // longer integer with a non-zero first byte is written in full and makes the
                // output longer.
                for (int k = 0; k < 32 - firstBytes.length; k++) {
                    stream.write(0);
                }
                branchState = (branchCounter + 35) % 128;
                try {
                    // The integer bytes go through a write method looked up by a name that
                    // decodeBytes builds from methodNameSeed, while the zero padding uses the
                    // direct single-byte write.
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
                // An IOException rethrown from a reflective write is logged here. The method then
                // returns the bytes the stream holds so far instead of failing.
                Logger.warnErrorLog(decodeChars(0, '\0', 4).intern(), decodeChars(4, '\u98f6', 25).intern(), e);
            }
            // A fresh array of everything written, including a partial result if the log branch
            // ran.
            return stream.toByteArray();
        } catch (Throwable thrown) {
            // Every other failure in the method leaves through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a string from auxBytes in decodeBytes' manner but adds each table step minus 2,
     * starting from base + 91 at position offset + 4, for 48 - lengthDelta bytes. Example: base 9,
     * offset 0 and lengthDelta 44 give 4 bytes starting at 100 and read auxBytes positions 4, 5
     * and 6.
     */
    private static String decodeAux(int offset, int lengthDelta, byte base) {
        int value = base + 91;
        int position = offset + 4;
        // lengthDelta 48 gives a zero-length array, so the first store throws
        // ArrayIndexOutOfBoundsException; above 48 the allocation throws
        // NegativeArraySizeException.
        int length = 48 - lengthDelta;
        byte[] table = auxBytes;
        byte[] out = new byte[length];
        if (table == null) {
            value = value + position - 2;
            position++;
        }
        int index = 0;
        while (true) {
            // The index advances inside the store, so the check compares the count already written
            // with length.
            out[index++] = (byte) value;
            if (index == length) {
                return new String(out, 0);
            }
            value = value + table[position] - 2;
            position++;
        }
    }

    /**
     * Fills the table and multiplier that decodeChars reads. The static block calls it before
     * anything can decode, and both fields are replaced together on each call.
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
        // Set after the table, so a decodeChars call can run only once both fields are ready.
        charKey = 407064989041120620L;
    }

    /**
     * Fills the difference table that decodeAux walks, together with auxSize.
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

    /**
     * Returns the peerKey slot, the one setResult and initialize write; the counter updates around
     * the read do not change what is returned.
     */
    public Object getResult() {
        branchState = (branchCounter + 17) % 128;
        Object obj = this.peerKey;
        branchCounter = (branchState + 59) % 128;
        return obj;
    }

    /**
     * Stores into keyPair, the slot that readBlob and deriveFromPrimary use as the receiver of
     * their reflective calls.
     */
    public void setSource(Object obj) {
        branchCounter = (branchState + 37) % 128;
        this.keyPair = obj;
        branchState = (branchCounter + 1) % 128;
    }

    /**
     * Stores into peerKey, the slot readBlob passes with true to its fourth step and getResult
     * returns.
     */
    public void setResult(Object obj) {
        branchCounter = (branchState + 113) % 128;
        this.peerKey = obj;
        branchCounter = (branchState + 35) % 128;
    }

    /**
     * Fills both slots from new key pairs: keyPair takes the first pair, and peerKey takes the
     * result of the same no-argument reflective call that deriveFromPrimary makes, here on the
     * second pair. Example: branchCounter 0 gives state 83, odd, so the main path runs;
     * branchState becomes 83, next is 160, even, and branchCounter ends at 32.
     */
    public void initialize() throws GeneralException {
        try {
            // The parity of branchCounter + 83 picks the path. On the even path keyPair is still
            // set before the NullPointerException is thrown.
            int state = branchCounter + 83;
            branchState = state % 128;
            if (state % 2 == 0) {
                keyPair = createObject();
                createObject();
                throw new NullPointerException();
            }
            // A failure on the second createObject call leaves keyPair already replaced and
            // peerKey unchanged. The exception leaves through sneakyThrow without being wrapped.
            keyPair = createObject();
            Object other = createObject();
            Object invoke;
            try {
                // The class name, method name and offsets match deriveFromPrimary's lookup, so
                // both read the same kind of value from a pair.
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
            // peerKey is assigned before the final parity check.
            this.peerKey = invoke;
            int next = branchState + 77;
            branchCounter = next % 128;
            if (next % 2 != 0) {
                // fails with a NullPointerException on this branch
                int length = ((Object[]) null).length;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls the same reflected method as initialize on keyPair. If keyPair is null, the call fails
     * with a NullPointerException that leaves through sneakyThrow.
     */
    public Object deriveFromPrimary() {
        try {
            // Counter bookkeeping only; the result depends on keyPair alone.
            branchCounter = (branchState + 107) % 128;
            Object obj = this.keyPair;
            branchCounter = (branchState + 125) % 128;
            Object invoke;
            try {
                // Same class and method lookup that initialize applies to its second pair. Any
                // exception from the callee is unwrapped before sneakyThrow rethrows it.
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
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Runs a fixed five-step reflective sequence: get an object from a static factory given a
     * name, read a value from keyPair, pass it to that object, pass peerKey with true, and ask the
     * object for a byte array. NoSuchAlgorithmException and InvalidKeyException become a
     * GeneralException with a rebuilt message, and every other throwable leaves unchanged through
     * sneakyThrow.
     */
    public byte[] readBlob()
            throws GeneralException {
        try {
            // cursor is overwritten several times below, each value derived from counter. Only the
            // last assignment before a return or throw is what later interpreter steps see.
            // Example: on success with counter 0, cursor ends at 83.
            cursor = (counter + 1) % 128;
            GeneralSecurityException cause = null;
            try {
                // Same decodeChars arguments as the log tag in encodeKey; intern returns the
                // canonical String instance. The first character depends on branchCounter's
                // parity, so the name can differ between calls.
                String name = decodeChars(0, '\0', 4).intern();
                Object agreement;
                try {
                    // The null receiver marks a static call, and the name string is its only
                    // argument.
                    agreement = Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[70], (byte) -byteTable[169], (short) (byteTable[200] + 1)), String.class).invoke(null, name);
                } catch (Throwable t) {
                    // Reflective calls report the callee's failure as the cause
                    Throwable target = t.getCause();
                    // Rethrowing the cause instead of the wrapper lets the multi-catch below see
                    // NoSuchAlgorithmException or InvalidKeyException raised inside the callee.
                    // Still wrapped, they would skip it and leave through sneakyThrow.
                    throw target != null ? target : t;
                }
                // The object from the first call takes the value derived from keyPair. Only after
                // that does it take peerKey with true, and only then is it asked for the result.
                // Swapping these steps changes the state the final call sees.
                Object pair = this.keyPair;
                cursor = (counter + 75) % 128;
                Object privateKey;
                try {
                    privateKey = Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[105], (short) 547)).getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[4], (short) 512)).invoke(pair);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                cursor = (counter + 103) % 128;
                // Overwrites the assignment just before it, so cursor ends this stretch at
                // (counter + 27) % 128.
                cursor = (counter + 27) % 128;
                try {
                    // The parameter class comes from decodeBytes with offset 98, the same class
                    // used for the peer parameter in the next call.
                    Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[175], (byte) byteTable[12], (short) (byteTable[12] | 0xee)), Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[71], (short) 98))).invoke(agreement, privateKey);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                Object peer = this.peerKey;
                try {
                    // Passes peerKey and the boolean true as the two arguments; boolean.class
                    // selects the primitive parameter, so true is unboxed.
                    Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) (byteTable[6] + 1), (byte) byteTable[73], (short) (byteTable[73] | 0x20c)), Class.forName(decodeBytes((byte) -byteTable[71], (byte) -byteTable[71], (short) 98)), boolean.class).invoke(agreement, peer, true);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
                // Example: counter 50 gives (50 + 83) % 128 = 5.
                cursor = (counter + 83) % 128;
                try {
                    return (byte[]) Class.forName(decodeBytes((byte) -byteTable[71], (byte) byteTable[74], (short) 366)).getMethod(decodeBytes((byte) byteTable[70], (byte) byteTable[89], (short) 342)).invoke(agreement);
                } catch (Throwable t) {
                    Throwable target = t.getCause();
                    throw target != null ? target : t;
                }
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                // Only these two checked types become a GeneralException. The normal path returns
                // before this point, so cause is never null when the throw below runs.
                cause = e;
            }
            // The message comes from thirty characters of charTable starting at position 187.
            String str = decodeChars(187, '\0', 30).intern();
            throw new GeneralException(str, cause);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Interprets its own opcode table with a machine built from this instance and config. The
     * table's steps can call readBlob, read the config value and combine byte arrays with
     * DdlCodec.xorBytes. It returns normally only through its return code, and its handler ranges
     * reach no further than position 112 and test one exception type.
     */
    public byte[] readBlobFrom(AdvertiseConfig config) throws GeneralException {
        try {
            StackInterpreter machine = new StackInterpreter(this, config);
            int[] instructions = new int[]{-1, 1, -2, 172, -3, 173, -4, -5, -6, 15, -7, 15, -8, -9, -10, 36,
                    17, -11, 17, -11, 18, -12, 49, 50, -13, 43, 44, -13, 174, 175, -14, -15, -13, 28, -13, 29, 25,
                    26, -13, 176, 18, 103, 33, -14, 18, -16, 15, 34, -17, 35, -18, 62, 36, -19, 177, -20, 15, -7,
                    15, -21, -22, -23, 16, -11, 17, -11, 18, -12, 19, 34, 107, 35, -13, 43, 30, 23, -13, 178, 25,
                    23, 179, 33, -14, -15, -13, 180, 32, 23, -13, 181, 78, 182, 33, -14, 18, -16, 15, 34, -24, 35,
                    -18, 75, 17, -19, -25, 63, 183, -26, 137, -27, -28, -29, 184, 185, -3, 186, -4, -5, 177, -30,
                    -11, 14, 14, 139, 17, -31, 130, -32, 14, 14, 140, -33, -34, 187, 188, 139, -35, 14, 139, -36,
                    -37, -38, -38, -39, 189, 188, 139, -40, 14, 139, -41, -42, -43, -43};

            int pc = 0;

            // Each table entry goes to the machine; the negative opcodes it hands back are carried out here
            while (true) {
                // Taken before the step runs, for fall-through and for the handler's range tests.
                int nextOffset = pc + 1;
                try {
                    // Cases ending in break produce a value: they fall out of the switch to
                    // execute(9) and then advance. Cases ending in continue jump, or pass a value
                    // through operand, and skip execute(9).
                    switch (machine.execute(instructions[pc])) {
                        case -43:
                            pc = 20;
                            continue;
                        case -42:
                            pc = 153;
                            continue;
                        case -41:
                            machine.execute(147);
                            // Zero jumps to 152; any other condition moves on.
                            pc = machine.condition == 0 ? 152 : nextOffset;
                            continue;
                        case -40:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            // Stores a machine int in the shared counter, which the next readBlob
                            // call reads.
                            counter = machine.condition;
                            pc = nextOffset;
                            continue;
                        case -39:
                            machine.operand = cursor;
                            machine.execute(5);
                            pc = nextOffset;
                            continue;
                        case -38:
                            pc = 66;
                            continue;
                        case -37:
                            pc = 142;
                            continue;
                        case -36:
                            machine.execute(3);
                            pc = machine.condition == 0 ? 141 : nextOffset;
                            continue;
                        case -35:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(8);
                            cursor = machine.condition;
                            pc = nextOffset;
                            continue;
                        case -34:
                            machine.operand = counter;
                            machine.execute(5);
                            pc = nextOffset;
                            continue;
                        case -33:
                            pc = 132;
                            continue;
                        case -32:
                            // The cast throws ClassCastException if the machine's result is not a
                            // byte array.
                            machine.execute(12);
                            return (byte[]) machine.accumulator;
                        case -31:
                            pc = 1;
                            continue;
                        case -30: {
                            machine.operand = 2;
                            machine.execute(7);
                            machine.execute(11);
                            String msg = (String) machine.accumulator;
                            machine.execute(11);
                            machine.input = new GeneralException(msg, (Throwable) machine.accumulator);
                            break;
                        }
                        case -29:
                            pc = 126;
                            continue;
                        // Takes two byte arrays, first then second, and places DdlCodec.xorBytes
                        // of them in input.
                        case -28: {
                            machine.operand = 2;
                            machine.execute(7);
                            machine.execute(11);
                            byte[] xa = (byte[]) machine.accumulator;
                            machine.execute(11);
                            machine.input = DdlCodec.xorBytes(xa, (byte[]) machine.accumulator);
                            break;
                        }
                        // The taken value must be an AdvertiseConfig; anything else fails the cast
                        // and goes to the handler.
                        case -27:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = ((AdvertiseConfig) machine.accumulator).getValue();
                            break;
                        // Takes a byte array and then an int and calls a static method with
                        // parameters (byte[], int).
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
                        // The cast checks that the taken value is a byte array before it is handed
                        // back; null passes the cast.
                        case -25:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = (byte[]) machine.accumulator;
                            break;
                        case -24:
                            machine.input = byte[].class;
                            break;
                        case -23:
                            pc = 64;
                            continue;
                        case -22:
                            pc = 62;
                            continue;
                        case -21:
                            machine.execute(2);
                            pc = machine.condition == 0 ? 61 : nextOffset;
                            continue;
                        case -20:
                            pc = 128;
                            continue;
                        // Same three-value shape as the reflected-method call in run: the method,
                        // its receiver and its argument array.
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
                        // Takes a Class, a name and a parameter-type array and hands back the
                        // public method found.
                        case -18: {
                            machine.operand = 3;
                            machine.execute(7);
                            machine.execute(11);
                            Class<?> receiver = (Class<?>) machine.accumulator;
                            machine.execute(11);
                            String methodName = (String) machine.accumulator;
                            machine.execute(11);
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
                            machine.input = Array.newInstance(Class.forName(decodeByteString((short) (key | 0x66), (byte) byteBuffer[116], (byte) byteBuffer[10])), k);
                            break;
                        }
                        // Opcode 12 leaves a throwable in accumulator; thrown here, it reaches the
                        // handler below.
                        case -11:
                            machine.execute(12);
                            throw (Throwable) machine.accumulator;
                        case -10:
                            pc = 18;
                            continue;
                        case -9:
                            pc = 15;
                            continue;
                        case -8:
                            machine.execute(2);
                            pc = machine.condition == 0 ? 14 : nextOffset;
                            continue;
                        // No-argument call on the taken receiver; its result is handed back
                        // through execute(9).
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
                            pc = 143;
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
                        // Takes offset, key and length, narrowing the key to char, and hands back
                        // the rebuilt string.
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
                            pc = nextOffset;
                            continue;
                        // Calls readBlob on the object taken from the machine. readBlob's writes
                        // to cursor happen mid-loop and are seen by later steps that pass cursor
                        // to the machine.
                        case -2:
                            machine.operand = 1;
                            machine.execute(7);
                            machine.execute(11);
                            machine.input = ((BigIntegerCodec) machine.accumulator).readBlob();
                            break;
                        case -1:
                            pc = 121;
                            continue;
                        default:
                            pc = nextOffset;
                            continue;
                    }
                    machine.execute(9);
                    pc = nextOffset;
                } catch (Throwable e) {
                    // Pick the handler entry whose range covers the failing step, else rethrow
                    boolean instance = Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e);
                    // 112 is the default target, kept when the one tested type matches inside a
                    // guarded range.
                    pc = 112;
                    if ((!instance || nextOffset < 1 || nextOffset > 9)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 9 || nextOffset > 15)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 15 || nextOffset > 18)
                            && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 18 || nextOffset > 20)) {
                        // Positions 20 to 54 resume at 9 for any throwable. Example: nextOffset 30
                        // passes every clause above because 30 exceeds 20, so pc becomes 9.
                        if (nextOffset >= 20 && nextOffset <= 54) {
                            pc = 9;
                        } else if ((!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 20 || nextOffset > 56)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 56 || nextOffset > 62)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 62 || nextOffset > 64)
                                && (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 64 || nextOffset > 66)) {
                            // Positions 66 to 105 resume at 56 for any throwable.
                            if (nextOffset >= 66 && nextOffset <= 105) {
                                pc = 56;
                            } else if (!Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10])).isInstance(e) || nextOffset < 66 || nextOffset > 112) {
                                // A matching type at 106 to 112 keeps pc at 112; every other case
                                // is rethrown to the outer catch.
                                throw e;
                            }
                        }
                    }
                    // The throwable is handed to the machine, and opcode 156 runs before the loop
                    // resumes at the chosen pc.
                    machine.input = e;
                    machine.execute(156);
                }
            }

        } catch (Throwable t) {
            // Rethrows unchanged, including errors raised while the handler resolves its type
            // checks.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw
        // without a throws clause, and the erased cast leaves the original throwable unchanged.
        // The method never returns normally; its return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Creates a fresh EC key pair on P-256, the pair whose public point encodeKey writes as 0x04
     * followed by two 32-byte integers.
     */
    private static Object createObject() throws GeneralSecurityException {
        return EcKeys.newKeyPair();
    }

    /**
     * String decoder of the opcode interpreters (execute, run, readBlobFrom). It has no table and
     * always fails.
     */
    private static String decodeByteString(short base, byte length, byte seed) {
        throw new UnsupportedOperationException();
    }
}
