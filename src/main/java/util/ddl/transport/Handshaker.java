package util.ddl.transport;

import java.io.IOException;
import java.util.Arrays;

/**
 * Drives an ApduTransport from the reading side: the constructor sends the decoded request once
 * and logs any reply other than trailer, and fetchPayload then gathers a payload chunk by chunk.
 * Each chunk after the first is requested at an offset equal to the bytes gathered so far, with a
 * final length byte of zero. fetchPayload returns the payload only when the last reply ends with
 * endMarker and otherwise returns an empty array. The state counters are static, so every instance
 * shares them.
 */
public class Handshaker {
	private static final byte[] trailer;
	private static final byte[] request;
	private static final byte[] endMarker;
	private static int stateA = 0;
	private static int stateB = 1;
	private static int stateC;
	private final ApduTransport transport;

	static {
		// Must run before request is decoded, because decodeString subtracts stateA from every
		// character.
		initCounter();
		trailer = new byte[] { -112, 0 };
		endMarker = new byte[] { 98, -126 };
		request = HexCodec
				.fromHexString(decodeString(10, 121, true, 14, "").intern());
		int counter = stateB + 41;
		stateC = counter % 128;
		int flag;
		if (counter % 2 != 0) {
			flag = 80;
		} else {
			flag = 33;
		}
		if (flag != 33) {
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable err) {
				throw err;
			}
		}
	}

	public Handshaker(ApduTransport transport) throws IOException {
		this.transport = transport;
		// Wrapping request between two empty arrays sends the same bytes as request.
		byte[] combined = ByteArrays.concat(new byte[] {}, request,
				new byte[] {});
		byte[] reply = this.transport.exchange(combined);
		// A mismatched reply is only logged in hex, so construction still completes.
		if (!Arrays.equals(reply, trailer)) {
			String simpleName = getClass().getSimpleName();
			StringBuilder builder = new StringBuilder(decodeString(8, 162,
					true, 24, "").intern());
			builder.append(HexCodec.toHexString(reply));
			Logger.traceLog(simpleName, builder.toString());
		}
	}

	static void initCounter() {
		stateA = 71;
	}

	// Shifts, rotates and optionally reverses the characters of an encoded constant.
	private static String decodeString(int offset, int shift, boolean reverse,
			int length, String text) {
		int textCheck;
		if (text != null) {
			textCheck = 93;
		} else {
			textCheck = 67;
		}
		Object o = text;
		if (textCheck != 67) {
			o = text.toCharArray();
		}
		char[] chars = (char[]) o;
		char[] result = new char[length];
		stateB = (stateC + 125) % 128;
		int start = 0;
		for (int k = 0; k < length; k++) {
			// Each character moves by shift minus stateA; with shift 121 and stateA 71 that is
			// +50.
			result[k] = (char) (chars[k] + shift);
			result[k] -= stateA;
		}
		int rotateCheck;
		if (offset > 0) {
			rotateCheck = 70;
		} else {
			rotateCheck = 58;
		}
		// A positive offset rotates left: for length 5 and offset 2, abcde becomes cdeab.
		if (rotateCheck != 58) {
			char[] copy = new char[length];
			System.arraycopy(result, 0, copy, 0, length);
			int split = length - offset;
			System.arraycopy(copy, 0, result, split, offset);
			System.arraycopy(copy, offset, result, 0, split);
		}
		int reverseCheck;
		if (reverse) {
			reverseCheck = 0;
		} else {
			reverseCheck = 1;
		}
		char[] out;
		// Reversal is the last step, applied after shifting and rotating.
		if (reverseCheck == 0) {
			stateB = (stateC + 37) % 128;
			char[] reversed = new char[length];
			int idx = start;
			while (true) {
				out = reversed;
				if (idx >= length) {
					break;
				}
				reversed[idx] = result[length - idx - 1];
				idx++;
			}
		} else {
			out = result;
		}
		return new String(out);
	}

	public byte[] fetchPayload() throws IOException {
		stateC = (stateB + 115) % 128;
		// The first request is an empty command; its reply minus the last two bytes seeds the
		// payload.
		byte[] response = this.transport.exchange(new byte[] {});
		int sizeCheck;
		// A reply shorter than two bytes leaves tail null, which never equals trailer, so an empty
		// array is returned.
		if (response.length < 2) {
			sizeCheck = 10;
		} else {
			sizeCheck = 28;
		}
		byte[] trailerBytes = null;
		int one = 1;
		byte[] tail;
		if (sizeCheck != 28) {
			stateC = (stateB + 67) % 128;
			tail = null;
		} else {
			tail = new byte[2];
			tail[0] = response[response.length - 2];
			tail[1] = response[response.length - 1];
		}
		if (Arrays.equals(tail, trailer)) {
			byte[] payload = ByteArrays.concat(new byte[0],
					Arrays.copyOfRange(response, 0, response.length - 2));
			// Keep reading at the current offset while the reply ends with the trailer.
			while (true) {
				int check;
				if (response.length < 2) {
					check = 79;
				} else {
					check = 31;
				}
				byte[] tail2;
				if (check != 31) {
					tail2 = null;
				} else {
					tail2 = new byte[2];
					tail2[0] = response[response.length - 2];
					tail2[1] = response[response.length - 1];
				}
				// The loop also stops when a reply holds nothing beyond its two closing bytes.
				if (!Arrays.equals(tail2, trailer) || response.length <= 2) {
					break;
				}
				stateB = (stateC + 111) % 128;
				// With 300 bytes gathered, hi is 1 and lo is 44; the final 0 is read by
				// EngagementProcessor as a request for 256 bytes.
				int length = payload.length;
				byte hi = (byte) (length / 256);
				byte lo = (byte) (length % 256);
				response = this.transport
						.exchange(new byte[] { 0, -80, hi, lo, 0 });
				// The last two bytes of each reply are dropped before appending, even if they are
				// not trailer.
				payload = ByteArrays.concat(payload,
						Arrays.copyOfRange(response, 0, response.length - 2));
			}
			byte[] tail3;
			if (response.length < 2) {
				stateC = (stateB + 13) % 128;
				tail3 = trailerBytes;
			} else {
				byte[] tail4 = new byte[2];
				tail4[0] = response[response.length - 2];
				tail4[1] = response[response.length - 1];
				tail3 = tail4;
			}
			int endCheck;
			// Only a final tail equal to endMarker returns the payload; any other tail, including
			// null, yields an empty array.
			if (Arrays.equals(tail3, endMarker)) {
				endCheck = one;
			} else {
				endCheck = 0;
			}
			if (endCheck != 0) {
				return payload;
			}
		}
		return new byte[0];
	}
}
