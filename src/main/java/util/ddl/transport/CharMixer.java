/*
 * Offers one static mixing call over key and state char arrays; every call throws
 * UnsupportedOperationException.
 */
package util.ddl.transport;

/**
 * String-hiding helper: its mixing data was stripped, so it has no working decoder.
 */
final class CharMixer {

    private CharMixer() {
    }

    static void mix(char[] key, char[] state, int index) {
        throw new UnsupportedOperationException();
    }
}
