package util.ddl.transport;

public class BitShuffle {

	/**
	 * Reorder input chars: chars whose mask bit is set fill the first four slots,
	 * the others fill the slots from index 4 on.
	 *
	 * @param mask   bitmask selecting which inputs go left vs right
	 * @param input  input characters
	 * @return the reordered chars
	 */
	public static char[] shuffleByMask(long mask, char[] input) {
		char[] output = new char[input.length];

		// left part starts at index 0
		// right part starts at index 4
		int left = 0;
		int right = 4;

		// iterate over inputs
		int bitIndex = 0;
		while (bitIndex < input.length) {
			// extract bit at position bitIndex
			boolean bitSet = (((mask >>> bitIndex) & 1L) == 1L);

			if ((bitSet && left < 4) || right >= output.length) {
				// bit set and left still has space, or right part is full -> push char to left part
				output[left] = input[bitIndex];
				left++;
			} else {
				// fallback -> push char to right part
				output[right] = input[bitIndex];
				right++;
			}
			bitIndex++;
		}

		return output;
	}
}
