package util.ddl.transport;

import java.util.Arrays;

/**
 * Answers command arrays passed to exchange by comparing their first two bytes with selectHeader
 * and readBinaryHeader, replying with fixed status pairs or with slices of a payload copied at
 * construction. A select-style command passes only when its body equals expectedToken. A
 * read-style command decodes an offset and an expected length, then returns that slice of payload
 * followed by trailerBytes, or emptyReply when the offset lies past the end. The listener hears
 * onEngagementFail for short, unmatched or refused commands and onEngagementSuccess when a read
 * reaches the payload end. The guard counters are static, so their parity, which picks some
 * branches, depends on earlier calls in any instance.
 */
public class EngagementProcessor implements ApduTransport {
	private static final byte[] unknownReply;
	private static final byte[] failReply;
	private static final byte[] rejectReply;
	public static final byte[] acceptReply;
	private static final byte[] emptyReply;
	private static final byte[] readBinaryHeader;
	private static final byte[] expectedToken;
	private static final byte[] trailerBytes;
	private static final byte[] selectHeader;
	private static char[] symbolTable;
	private static int guardA = 0;
	private static char tableOffset = 0;
	private static int guardB = 1;
	private final EngagementProcessor.Listener listener;
	private final byte[] payload;
	/**
	 * Set only by a short-form read from the low five bits of P1; it persists across calls on this
	 * instance, and reads are served only while it equals 25.
	 */
	private byte status = 0;

	static {
		// Must run before expectedToken is built, because decodeString reads symbolTable and
		// tableOffset.
		initTables();
		acceptReply = new byte[] { 105, -122 };
		rejectReply = new byte[] { 106, -127 };
		failReply = new byte[] { 106, -126 };
		unknownReply = new byte[] { 106, -122 };
		emptyReply = new byte[] { 98, -126 };
		trailerBytes = new byte[] { -112, 0 };
		// Decoded once; a select command's body is compared byte for byte against this array.
		expectedToken = HexCodec
				.fromHexString(decodeString((byte) 22, "", 14).intern());
		selectHeader = new byte[] { 0, -92 };
		readBinaryHeader = new byte[] { 0, -80 };
		int guard = guardA + 31;
		guardB = guard % 128;
		int check;
		if (guard % 2 == 0) {
			check = 12;
		} else {
			check = 75;
		}
		if (check != 75) {
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable err) {
				throw err;
			}
		}
	}

	public EngagementProcessor(byte[] payloadBytes,
			EngagementProcessor.Listener listener) {
		// Cloned so later changes to the caller's array do not change what reads return.
		this.payload = payloadBytes.clone();
		this.listener = listener;
	}

	/**
	 * Builds a mask by ORing one table entry per position from start to end, counting from 1 at
	 * the lowest bit, then ANDs it with value and shifts right by start - 1; it throws
	 * IllegalArgumentException for a negative value, a value above a limit chosen by guard parity,
	 * end outside 1..8, start outside 1..8, or start above end.
	 */
	private static int extractBits(int value, int end, int start) {
		int bits = 0;
		int positive;
		if (value >= 0) {
			positive = 1;
		} else {
			positive = 0;
		}
		if (positive != 0) {
			int guard = guardA + 7;
			guardB = guard % 128;
			if (guard % 2 == 0 ? value <= 941 : value <= 255) {
				int endCheck;
				if (end > 0) {
					endCheck = 36;
				} else {
					endCheck = 2;
				}
				if (endCheck == 36 && end <= 8) {
					if (start > 0) {
						guardB = (guardA + 117) % 128;
						if (start <= 8) {
							if (end >= start) {
								int bit = start;
								while (true) {
									int stop;
									if (bit <= end) {
										stop = 81;
									} else {
										stop = 36;
									}
									if (stop == 36) {
										// Reached once bit passes end, so the mask covers exactly
										// start through end.
										return (value & bits) >> start - 1;
									}
									guardA = (guardB + 109) % 128;
									bits |= (new int[] {})[bit - 1];
									bit++;
									guardB = (guardA + 67) % 128;
								}
							}
							// Here start is within 1..8 but greater than end; the message includes
							// both values.
							StringBuilder builder = new StringBuilder(
									decodeString((byte) 91, "", 11).intern());
							builder.append(start);
							builder.append(
									decodeString((byte) 70, "", 24).intern());
							builder.append(end);
							builder.append(
									decodeString((byte) 102, "", 1).intern());
							throw new IllegalArgumentException(
									builder.toString());
						}
					}
					// Reached when start is below 1 or above 8.
					throw new IllegalArgumentException(
							decodeString((byte) 44, "", 26).intern());
				}
				// Reached when end is below 1 or above 8.
				throw new IllegalArgumentException(
						decodeString((byte) 10, "", 23).intern());
			}
		}
		// Reached for a negative value or one above the parity-chosen limit.
		throw new IllegalArgumentException(
				decodeString((byte) 33, "", 26).intern());
	}

	/**
	 * tableOffset is the divisor that splits each character into a row and a column within
	 * symbolTable.
	 */
	static void initTables() {
		symbolTable = new char[] {};
		tableOffset = 6;
	}

	// Decodes an encoded constant pair by pair through the symbol table grid.
	private static String decodeString(byte shift, String text, int length) {
		int textCheck;
		if (text != null) {
			textCheck = 88;
		} else {
			textCheck = 82;
		}
		Object o = text;
		if (textCheck != 82) {
			guardA = (guardB + 69) % 128;
			o = text.toCharArray();
		}
		char[] chars = (char[]) o;
		char[] table = symbolTable;
		char offset = tableOffset;
		char[] resultChars = new char[length];
		int pairEnd = length;
		// With an odd length the last character is decoded alone by subtracting shift, leaving an
		// even count for the pair loop; for length 11, index 10 is done here and pairs cover 0..9.
		if (length % 2 != 0) {
			guardA = (guardB + 21) % 128;
			int idx = length - 1;
			resultChars[idx] = (char) (chars[idx] - shift);
			pairEnd = idx;
		}
		if (pairEnd > 1) {
			int step = guardB + 25;
			guardA = step % 128;
			guardB = (guardA + 45) % 128;
			for (int i = 0; i < pairEnd; i += 2) {
				char c1 = chars[i];
				int next = i + 1;
				char c2 = chars[next];
				int differs;
				// A pair of equal characters skips the grid and just has shift subtracted from
				// each.
				if (c1 == c2) {
					differs = 0;
				} else {
					differs = 1;
				}
				if (differs != 0) {
					int row1 = IntMath.divide(c1, offset);
					int col1 = IntMath.remainder(c1, offset);
					int row2 = IntMath.divide(c2, offset);
					int col2 = IntMath.remainder(c2, offset);
					int columnCheck;
					if (col1 == col2) {
						columnCheck = 52;
					} else {
						columnCheck = 53;
					}
					// Different columns: a shared row wraps the columns, otherwise each character
					// takes the other's column and keeps its own row.
					if (columnCheck != 52) {
						int rowCheck;
						if (row1 == row2) {
							rowCheck = 0;
						} else {
							rowCheck = 1;
						}
						if (rowCheck != 1) {
							guardA = (guardB + 5) % 128;
							int wrapped1 = IntMath.wrapIndex(col1, offset);
							int wrapped2 = IntMath.wrapIndex(col2, offset);
							int index1 = IntMath.multiplyAdd(row1, wrapped1, offset);
							int index2 = IntMath.multiplyAdd(row2, wrapped2, offset);
							resultChars[i] = table[index1];
							resultChars[next] = table[index2];
							guardA = (guardB + 59) % 128;
						} else {
							int index1 = IntMath.multiplyAdd(row1, col2, offset);
							int index2 = IntMath.multiplyAdd(row2, col1, offset);
							resultChars[i] = table[index1];
							resultChars[next] = table[index2];
						}
					} else {
						// Same column: each row goes through wrapIndex and is recombined with its
						// own column.
						int wrapped1 = IntMath.wrapIndex(row1, offset);
						int wrapped2 = IntMath.wrapIndex(row2, offset);
						int index1 = IntMath.multiplyAdd(wrapped1, col1, offset);
						int index2 = IntMath.multiplyAdd(wrapped2, col2, offset);
						resultChars[i] = table[index1];
						resultChars[next] = table[index2];
					}
				} else {
					resultChars[i] = (char) (c1 - shift);
					resultChars[next] = (char) (c2 - shift);
				}
			}
		}
		String result = new String(resultChars);
		guardB = (guardA + 7) % 128;
		return result;
	}

	@Override
	public byte[] exchange(byte[] data) {
		// Commands shorter than four bytes fail at once and get a fresh copy of unknownReply.
		if (data.length < 4) {
			this.listener.onEngagementFail();
			return unknownReply.clone();
		}
		byte[] head = new byte[2];
		head[0] = data[0];
		head[1] = data[1];
		byte[] reply;
		// Only the first two bytes pick the branch; any other pair leaves reply null and ends in
		// rejectReply.
		if (Arrays.equals(head, selectHeader)) {
			int phase = guardB + 63;
			guardA = phase % 128;
			// The parity of guardB + 63 picks where the token sits; in the even case data[4] gives
			// its length, so data[4] of 7 compares data[5..12) with expectedToken.
			if (data.length > 4 && (phase % 2 != 0
					? Arrays.equals(Arrays.copyOfRange(data, 2, data[5] / 4),
							expectedToken)
					: Arrays.equals(Arrays.copyOfRange(data, 5, data[4] + 5),
							expectedToken))) {
				// This returns the shared trailerBytes array itself, so callers must not modify
				// the reply.
				reply = trailerBytes;
			} else {
				this.listener.onEngagementFail();
				reply = failReply;
			}
		} else if (Arrays.equals(head, readBinaryHeader)) {
			int phase = guardB + 61;
			guardA = phase % 128;
			byte p1;
			int readOffset;
			byte p2;
			int expected;
			if (phase % 2 != 0) {
				byte hiByte = data[4];
				byte loByte = data[4];
				byte leByte = data[3];
				byte[] raw = new byte[4];
				raw[1] = hiByte;
				raw[0] = loByte;
				int decoded = HexCodec.bytesToInt(raw);
				p1 = hiByte;
				readOffset = decoded;
				p2 = loByte;
				expected = leByte & 0xFF;
				if (leByte == 0) {
					p1 = hiByte;
					readOffset = decoded;
					p2 = loByte;
					expected = 256;
				}
			} else {
				// Here P1 and P2 are data[2] and data[3], and readOffset is HexCodec.bytesToInt of
				// both; an Le of 0 means 256, and otherwise Le is read unsigned, so -16 becomes
				// 240.
				byte hiByte = data[2];
				byte loByte = data[3];
				byte leByte = data[4];
				int decoded = HexCodec.bytesToInt(new byte[] { hiByte, loByte });
				int leCheck;
				if (leByte == 0) {
					leCheck = 8;
				} else {
					leCheck = 34;
				}
				p1 = hiByte;
				readOffset = decoded;
				p2 = loByte;
				if (leCheck != 8) {
					p1 = hiByte;
					readOffset = decoded;
					p2 = loByte;
					expected = leByte & 0xFF;
				} else {
					expected = 256;
				}
			}
			int shortForm;
			// When bits 8 through 6 of P1 equal 4, bits 5 through 1 become status and P2 alone
			// becomes readOffset; otherwise status keeps its earlier value.
			if (extractBits(HexCodec.bytesToInt(new byte[] { p1 }), 8, 6) == 4) {
				shortForm = 1;
			} else {
				shortForm = 0;
			}
			if (shortForm != 0) {
				this.status = (byte) extractBits(
						HexCodec.bytesToInt(new byte[] { p1 }), 5, 1);
				readOffset = HexCodec.bytesToInt(new byte[] { p2 });
			}
			if (this.status == 25) {
				guardB = (guardA + 17) % 128;
				byte[] stored = this.payload;
				int rangeCheck;
				// An offset at or past the payload end yields emptyReply without calling the
				// listener.
				if (stored.length > readOffset) {
					rangeCheck = 37;
				} else {
					rangeCheck = 95;
				}
				if (rangeCheck != 95) {
					// The slice is clipped at the payload end: with a 10-byte payload, offset 6
					// and expected 256, end is 262, the chunk holds bytes 6..9, success is
					// signalled and trailerBytes is appended.
					int end = expected + readOffset;
					byte[] chunk = Arrays.copyOfRange(stored, readOffset,
							Math.min(end, stored.length));
					if (end >= stored.length) {
						int finish = guardB + 83;
						guardA = finish % 128;
						if (finish % 2 != 0) {
							this.listener.onEngagementSuccess();
							try {
								throw new NullPointerException();
							} catch (Throwable err) {
								throw err;
							}
						}
						this.listener.onEngagementSuccess();
					}
					reply = ByteArrays.concat(chunk, trailerBytes);
				} else {
					reply = emptyReply;
				}
			} else {
				this.listener.onEngagementFail();
				reply = failReply;
			}
		} else {
			reply = null;
		}
		// A null reply comes only from an unmatched header; it is reported as a failure and
		// answered with a copy of rejectReply.
		int check;
		if (reply == null) {
			check = 75;
		} else {
			check = 13;
		}
		if (check != 75) {
			return reply;
		} else {
			this.listener.onEngagementFail();
			return rejectReply.clone();
		}
	}

	/**
	 * Callbacks run synchronously inside exchange, and failure may be reported on many calls in
	 * one session.
	 */
	public interface Listener {
		void onEngagementFail();

		void onEngagementSuccess();
	}
}
