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
        char[] clear = s != null ? s.toCharArray() : null;
        char[] in = new char[clear.length];
        char[] tmp = new char[2];
        for (int i = 0; i < clear.length; i += 2) {
            tmp[0] = clear[i];
            tmp[1] = clear[i + 1];
            TeaDecipher.teaDecrypt(tmp, keyPart1, keyPart2, keyPart3, keyPart4);
            in[i] = tmp[0];
            in[i + 1] = tmp[1];
        }
        int count = in[0];
        return new String(in, 1, count);
    }

    @MK static byte[] decryptEncoded()
    {
        return DdlCodec.hashArray(new DdlByteArray(keyBytes));
    }
}
