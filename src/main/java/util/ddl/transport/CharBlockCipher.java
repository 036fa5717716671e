/*
 * Offers one static block operation over a char array and an int key array, and every call throws
 * UnsupportedOperationException.
 */
package util.ddl.transport;

/**
 * String-hiding block helper of InspectionRequest. Its rounds are not part of this source, so it
 * decodes nothing.
 */
final class CharBlockCipher {

    private CharBlockCipher() {
    }

    static void process(char[] block, int[] keys, boolean encrypt) {
        throw new UnsupportedOperationException();
    }
}
