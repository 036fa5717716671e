/*
 * Holds one process-wide Android application Context and hands out a singleton, but only after
 * initialize has been called with a non-null Context. The static block sets up the string-decoding
 * fields and then the native loader, all before any method runs. getInstance throws
 * IllegalStateException until setup succeeds. Every method locks the class object, so setup and
 * lookup do not interleave across threads.
 */
package util.ddl.transport;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class AppContextHolder {

    private static AppContextHolder instance;
    private static Context appContext;
    static {
        // This must run first because decodeString reads charTable, shiftKey and both mode flags.
        initDecoder();
        NativeLoader.init();
    }

    public static AppContextHolder getInstance() {
        synchronized (AppContextHolder.class){
            return requireInstance();
        }
    }

    private static AppContextHolder requireInstance() {
        synchronized (AppContextHolder.class){
            if (instance == null) {
                throw new IllegalStateException(decodeString(null, null, 127, "").intern());
            }
            return instance;
        }
    }

    public static void initialize(Context context) throws StoreException {
        synchronized (AppContextHolder.class){
            setupContext(context);
        }
    }

    private static void setupContext(Context context) throws StoreException {
        synchronized (AppContextHolder.class) {
            // Once an instance exists, later calls return without changing appContext, even with a
            // different Context.
            if (instance == null) {
                if (context != null) {
                    // Keeps the application-wide Context rather than the passed component, so no
                    // Activity is retained.
                    appContext = context.getApplicationContext();
                    try {
                        // Any exception from getDir or setProperty is swallowed, so the instance
                        // is still created.
                        System.setProperty(
                                decodeString(null, null, 127, "").intern(),
                                appContext.getDir(
                                        decodeString(null, null, 127, "").intern(), 0
                                ).getPath()
                        );
                    } catch (Exception ignore) {}
                    instance = new AppContextHolder();
                    return;
                }
                // A null Context leaves instance null, so a later call with a real Context can
                // still succeed.
                throw new StoreException(decodeString(null, null, 127, "").intern());
            }
        }
    }

    // No explicit initializers: the static block above has already set these through initDecoder()
    private static char[] charTable;

    private static boolean ready;

    public Context getContext() {
        return appContext;
    }

    private static boolean plainMode;

    // ---------------- string decoding ----------------

    private static int shiftKey;

    private static String decodeString(int[] codes, String text, int shift, String key) {
        byte[] keyBytes;
        try {
            keyBytes = key == null ? null : key.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] textChars = text == null ? null : text.toCharArray();

        final char[] table = charTable;

        if (ready) {
            // key bytes read back to front, plus shift
            int len = keyBytes.length;
            char[] out = new char[len];
            for (int i = 0; i < len; i++) {
                // Input is read from the end: with three key bytes, out[0] comes from keyBytes[2];
                // each looked-up entry is lowered by shiftKey.
                out[i] = (char) (table[keyBytes[len - 1 - i] + shift] - shiftKey);
            }
            return new String(out);
        } else if (plainMode) {
            // text chars read back to front, minus shift
            int len = textChars.length;
            char[] out = new char[len];
            for (int i = 0; i < len; i++) {
                out[i] = (char) (table[textChars[len - 1 - i] - shift] - shiftKey);
            }
            return new String(out);
        } else {
            // codes read back to front, minus shift
            int len = codes.length;
            char[] out = new char[len];
            for (int i = 0; i < len; i++) {
                out[i] = (char) (table[codes[len - 1 - i] - shift] - shiftKey);
            }
            return new String(out);
        }
    }

    static void initDecoder() {
        shiftKey   = 252;
        plainMode = true;
        ready     = true;
        charTable  = new char[] {  };
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
