/*
 * Holds four char key parts and a byte key derived from them. The static block sets the parts
 * first and then decodes a constant with them. decryptEncoded gives callers such as KeyBlobStore a
 * hash of those bytes, which they use as the password to unlock their store.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.medl.MK;

final class CipherKeys
{
    private static char keyPart4;
    private static char keyPart1;
    private static char keyPart2;
    private static char keyPart3;
    private static final byte[] keyBytes;

    static
    {
        // initChars must run before unscrambleString, because the decoder reads the four parts as
        // its key.
        initChars();
        keyBytes = unscrambleString("").intern().getBytes();
    }

    static void initChars()
    {
        keyPart4 = '\u9eba';
        keyPart1 = '\u8035';
        keyPart2 = '\u84ab';
        keyPart3 = '\ucba8';
    }

    private static String unscrambleString(String s)
    {
        char[] encoded = s != null ? s.toCharArray() : null;
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        // Chars are decrypted two at a time by TeaDecipher with the four parts, so the input
        // length must be even.
        for (int i = 0; i < encoded.length; i += 2) {
            pair[0] = encoded[i];
            pair[1] = encoded[i + 1];
            TeaDecipher.teaDecrypt(pair, keyPart1, keyPart2, keyPart3, keyPart4);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // The first decoded char gives how many of the following chars form the result, and any
        // chars after them are dropped.
        int count = decoded[0];
        return new String(decoded, 1, count);
    }

    @MK static byte[] decryptEncoded()
    {
        return DdlCodec.hashArray(new DdlByteArray(keyBytes));
    }
}
