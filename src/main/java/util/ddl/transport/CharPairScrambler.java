/*
 * Offers one static scramble call over a char pair and four key chars; every call throws
 * UnsupportedOperationException.
 */
package util.ddl.transport;

// String-hiding helper: its cipher is not in the tree, so it decodes nothing.
class CharPairScrambler {

    static void scramble(char[] pair, char k0, char k1, char k2, char k3) {
        throw new UnsupportedOperationException();
    }
}
