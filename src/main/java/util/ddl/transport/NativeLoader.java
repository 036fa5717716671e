/*
 * Loads the native library through JNA at most once per process; a failed load leaves loaded
 * false, so a later init() call tries again, and isLoaded reports the outcome.
 */
package util.ddl.transport;

import com.sun.jna.NativeLibrary;

// Loads the native library "ddlnative" once; the Dd*Lib interfaces bind to it.
public class NativeLoader {

    private static boolean loaded;

    public static synchronized void init() {
        if (loaded) {
            return;
        }
        try {
            NativeLibrary.getInstance("ddlnative");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            // The library is absent: its users fail when they call it
            loaded = false;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
