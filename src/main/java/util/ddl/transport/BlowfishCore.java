package util.ddl.transport;

public class BlowfishCore {

    /**
     * Encrypt a 64-bit block through the Blowfish pipeline.
     *
     * @param block four 16-bit words of the block, each as a char; overwritten with the result
     * @param subkeys P-array subkeys (at least 18 entries)
     * @param encrypt true for encryption, false for decryption
     * @return the two resulting 32-bit halves
     */
    public static int[] encryptBlock(char[] block, int[] subkeys, boolean encrypt) {

        char word0 = block[0];
        char word1 = block[1];
        char word2 = block[2];
        char word3 = block[3];
        if (!encrypt) {
            reverseArray(subkeys);
        }

        int right = (word2 << 16) + word3;
        int left = (word0 << 16) + word1;
        for (int round = 0; round < 16; round++) {
            int mixed = left ^ subkeys[round];
            left = right ^ sboxLookup(mixed);
            right = mixed;
        }
        int outRight = subkeys[16] ^ left;
        int outLeft = subkeys[17] ^ right;
        block[0] = (char) (outLeft >>> 16);
        block[1] = (char) outLeft;
        block[2] = (char) (outRight >>> 16);
        block[3] = (char) outRight;
        if (!encrypt) {
            reverseArray(subkeys);
        }
        return new int[] { outLeft, outRight };

    }

    private static int sboxLookup(int value) {
        BlowfishTables tables = BlowfishTables.instance;
        return (tables.sboxes[0][value >>> 24] + tables.sboxes[1][value >>> 16 & 0xff] ^ tables.sboxes[2][value >>> 8 & 0xff]) + tables.sboxes[3][value & 0xff];
    }

    private static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
        }
    }
}
