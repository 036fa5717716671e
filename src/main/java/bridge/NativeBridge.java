/*
 * Calls one exported function of a native library through JNA and returns its native int result
 * unchanged. The function is looked up by name on every call, and the eight arguments are passed
 * in order.
 */
package bridge;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

// Direct entry to the cipher function of the native library "ddlnative".
public class NativeBridge {

    private static final String LIBRARY = "ddlnative";

    public static int _4wSijDVFpjAPnzgktM6U1fQZtTKmqBtJP(Object first, Object second, Object third, Object fourth,
            Object fifth, Object sixth, Object seventh, Object eighth) {
        // Nothing is cached here, so each call repeats both the library lookup and the function
        // lookup.
        Function function = NativeLibrary.getInstance(LIBRARY).getFunction("_4wSijDVFpjAPnzgktM6U1fQZtTKmqBtJP");
        return function.invokeInt(new Object[]{first, second, third, fourth, fifth, sixth, seventh, eighth});
    }
}
