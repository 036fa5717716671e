package util.ddl.transport;

public final class FeistelCipher {


    private static void reverseInPlace(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }

    public static void processBlock(int X0, int X1, boolean encrypt, int feistelRounds, int[] keys, int[][] SBoxes, int[] out) {

        if (!encrypt) {
            reverseInPlace(keys);
        }

        for (int i = 0; i < feistelRounds; ++i) {
            int RoundKey = keys[i];
            int masked = RoundKey ^ X0;

            // Round function: four S-box lookups on the masked half
            int F = (SBoxes[0][masked >>> 24] + SBoxes[1][(masked >>> 16) & 255] ^ SBoxes[2][(masked >>> 8) & 255]) + SBoxes[3][masked & 255];

            X0 = X1 ^ F;
            X1 = masked;
        }

        int finalKey0 = keys[keys.length - 2];
        int finalKey1 = keys[keys.length - 1];

        if (!encrypt) {
            reverseInPlace(keys);
        }

        out[0] = X1 ^ finalKey1;
        out[1] = X0 ^ finalKey0;
    }


}
