/*
 * Runs a Blowfish-style Feistel network on two 32-bit halves and writes the resulting halves into
 * output[0] and output[1]. Decryption reuses the same loop with keys reversed for the call and
 * restored afterwards. So the caller's array is changed during the call.
 */
package util.ddl.transport;

public class FeistelBlock {

    private static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
        }
    }

    public static void feistelEncrypt(int left, int right, boolean encrypt, int rounds, int[] keys, int[][] sboxes, int[] output) {
        if (!encrypt) {
            reverseArray(keys);
        }

        int temp;
        for (int round = 0; round < rounds; round++) {
            left ^= keys[round];
            // keys needs at least rounds + 2 entries, since the last two are applied after the
            // loop.
            right ^= sboxLookup(left, sboxes);

            // Swap halves: left <-> right
            temp = left;
            left = right;
            right = temp;
        }

        // Final swap undo
        temp = left;
        left = right;
        right = temp;

        // Apply last two subkeys
        right ^= keys[keys.length - 2];
        left  ^= keys[keys.length - 1];

        if (!encrypt) {
            reverseArray(keys);
        }

        output[0] = left;
        output[1] = right;
    }

    private static int sboxLookup(int value, int[][] sboxes) {
        // No mask is needed here because the unsigned shift fills with zeros, keeping b0 in
        // 0..255.
        int b0 = (value >>> 24);
        int b1 = (value >>> 16) & 0xFF;
        int b2 = (value >>> 8) & 0xFF;
        int b3 = value & 0xFF;

        int sum = (sboxes[0][b0] + sboxes[1][b1]) ^ sboxes[2][b2];
        return (sum + sboxes[3][b3]);
    }
}
