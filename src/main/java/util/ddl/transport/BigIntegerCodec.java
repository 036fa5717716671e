package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public class BigIntegerCodec {

	private static char[] alphabet;
	private final static byte[] byteTable;
	private static int baseKey;
	private static byte[] byteBuffer;
	private static int cursor;
	private static int key;
	private static int counter;
	private Object lock;
	private Object arg;

	/**
	 * Executes the opcode translation sequence to derive the intended logic for
	 * this module.
	 * 
	 * @return the result of the operation
	 * @throws GeneralException
	 */
	public static Object execute(final byte[] bigIntBytes) throws GeneralException {
		final String opcodeInd = "";
		try {
			final StackMachine2 runtime = new StackMachine2(bigIntBytes);
			final int[] integralSequence = new int[767];
			ByteBuffer.wrap(opcodeInd.getBytes("ISO-8859-1")).asIntBuffer().get(integralSequence, 0, 767);
			int tableIndex = 116;
			int pc = 0;

			while (true) {
				final int nextPc = pc + 1;
				try {
					switch (runtime.execute(integralSequence[pc])) {
					case -121:
						pc = 762;
						break;
					case -120: {
						runtime.execute(40);
						final int arg40 = runtime.condition;
						switch (arg40) {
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
					case -118: {
						runtime.execute(40);
						final int opArg40 = runtime.condition;
						if (opArg40 == 70) {
							pc = 10;
						} else {
							pc = 5;
						}
						break;
					}
					case -117:
						pc = 752;
						break;
					case -116: {
						runtime.execute(40);
						final int arg116 = runtime.condition;
						if (arg116 == 0) {
							pc = 745;
						} else {
							pc = 1;
						}
						break;
					}
					case -115:
						pc = 5;
						continue;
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
					case -101:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						counter = runtime.condition;
						pc = nextPc;
						break;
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
					case -96:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						cursor = runtime.condition;
						pc = nextPc;
						break;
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
					case -88:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = runtime.accumulator.toString();
						runtime.execute(9);
						pc = nextPc;
						break;
					case -87:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = HexCodec.toHexString((byte[]) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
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
					case -85:
						runtime.operand = 29482;
						runtime.execute(5);
						pc = nextPc;
						break;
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
						final int arg81 = runtime.condition;
						if (arg81 == 0) {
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
					case -39:
						runtime.execute(12);
						return runtime.accumulator;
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
					case -23:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(8);
						runtime.input = new Class[runtime.condition];
						runtime.execute(9);
						pc = nextPc;
						break;
					case -22:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = Class.forName((String) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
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
					case -20:
						runtime.input = byteTable;
						runtime.execute(9);
						pc = nextPc;
						break;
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
					case -18:
						pc = 31;
						continue;
					case -17:
						pc = 29;
						continue;
					case -16:
						runtime.execute(2);
						if (runtime.condition == 0) {
							pc = 28;
							continue;
						} else {
							pc = nextPc;
							continue;
						}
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
					case -13:
						runtime.operand = 49811;
						runtime.execute(5);
						pc = nextPc;
						break;
					case -12:
						runtime.execute(12);
						throw (Throwable) runtime.accumulator;
					case -11:
						runtime.operand = 1;
						runtime.execute(7);
						runtime.execute(11);
						runtime.input = new GeneralException((String) runtime.accumulator);
						runtime.execute(9);
						pc = nextPc;
						break;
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
					default:
						pc = nextPc;
						break;
					}
				} catch (Throwable error) {
					// Pick the recovery target from the failing instruction's position and the error type
					final boolean instance = Class.forName(decodeByteString((short) (key | 0x41), (byte) byteBuffer[17], (byte) byteBuffer[10]))
							.isInstance(error);
					pc = 662;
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
					runtime.input = error;
					runtime.execute(156);
				}
				tableIndex = 116;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

}
