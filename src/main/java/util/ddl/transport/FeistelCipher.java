/*
 * Encrypts or decrypts one 64-bit block given as two 32-bit halves using a Feistel network. Each
 * round XORs a key into one half, mixes it through four S-box tables and swaps the halves. The
 * last two keys whiten the output. Decryption reuses the same loop by temporarily reversing the
 * key array.
 */
package util.ddl.transport;

public final class FeistelCipher {


    /**
     * Swaps each element with its mirror. For length 5, index 0 swaps with 4 and 1 with 3, and the
     * middle stays put.
     */
    private static void reverseInPlace(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }

    public static void processBlock(int left, int right, boolean encrypt, int feistelRounds, int[] keys, int[][] sboxes, int[] out) {

        // Reversed order makes decryption apply the round keys backwards, and the final two keys
        // read below become the original first two.
        if (!encrypt) {
            reverseInPlace(keys);
        }

        // keys must hold at least feistelRounds entries; its last two entries are read separately
        // after the loop.
        for (int i = 0; i < feistelRounds; ++i) {
            int roundKey = keys[i];
            int masked = roundKey ^ left;

            // Round function: four S-box lookups on the masked half
            int roundOutput = (sboxes[0][masked >>> 24] + sboxes[1][(masked >>> 16) & 255] ^ sboxes[2][(masked >>> 8) & 255]) + sboxes[3][masked & 255];

            left = right ^ roundOutput;
            right = masked;
        }

        int finalKey0 = keys[keys.length - 2];
        int finalKey1 = keys[keys.length - 1];

        // Puts the caller's array back in its original order.
        if (!encrypt) {
            reverseInPlace(keys);
        }

        // out needs room for two ints; the halves come out swapped.
        out[0] = right ^ finalKey1;
        out[1] = left ^ finalKey0;
    }


}
