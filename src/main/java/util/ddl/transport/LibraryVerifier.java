/*
 * Reflectively loads a class and calls one of its static methods with a list of parameters. Class
 * name, method name and most parameters are rebuilt by decodeChars from a shared char table. The
 * returned string's length goes with the context to ContextVerifier, and any result other than 10
 * raises GeneralException. Every failure, checked or not, leaves through sneakyThrow.
 */
package util.ddl.transport;

import android.content.Context;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.medl.MK;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LibraryVerifier {

    /**
     * These are counters that each update keeps in 0..127 through the % 128.
     */
    private static int state, prevState;
    private static long key;

    static {
        state = 1;
        key = -8561414759258823042L;
    }

    private static char[] charTable = {};

    /**
     * Each output char is charTable[start + i] XORed with i * key and mask, and the char cast
     * keeps the low 16 bits. A call reads len consecutive entries, so the offsets used below (0,
     * 2, 4, 6, 14, 15) place the strings back to back.
     */
    private static String decodeChars(int start, char mask, int len) {
        char[] decoded = new char[len];

        for (int i = 0; i < len; ++i) {
            decoded[i] = (char) (charTable[start + i] ^ i * key ^ mask);
            prevState = (11 + state) % 128;
        }
        String text = new String(decoded);
        state = (49 + prevState) % 128;

        return text;
    }

    @MK
    public static void verifyLibrary(Context context) throws GeneralException {
        try {
            prevState = (59 + state) % 128;

            System.currentTimeMillis();

            List<String> params = Arrays.asList("", decodeChars(0, (char) 41462, 2).intern(), decodeChars(2, (char) 0, 2).intern(), decodeChars(4, (char) 16291, 2).intern());
            prevState = (63 + state) % 128;

            String x;
            // Reflection wraps exceptions thrown by the invoked method, so the cause is rethrown
            // when present.
            try {
                Class<?> cls = Class.forName(decodeChars(6, (char) 1302, 8).intern());

                Method getInstanceMethod = cls.getMethod(decodeChars(14, (char) 0, 1).intern(), List.class);

                x = (String) getInstanceMethod.invoke(null, params);
            } catch (Throwable e) {
                Throwable c = e.getCause();
                if (c != null) {
                    throw c;
                } else {
                    throw e;
                }
            }


            // Only the length of the returned string is checked, not its content.
            int v = ContextVerifier.verify(context, x.length());

            if (!(((v) == 10))) {
                throw new GeneralException(decodeChars(15, (char) 5430, 13).intern());
            }
        } catch (Throwable thrown) {
            // Funnels everything, including the GeneralException above, through sneakyThrow so the
            // method declares just GeneralException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }

}
