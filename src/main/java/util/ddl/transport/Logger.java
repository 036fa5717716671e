/*
 * Provides static logging methods named by level, and every one ignores its tag, message and error
 * arguments. Each method recomputes one private counter as the other counter plus a fixed
 * constant, modulo 128.
 */
package util.ddl.transport;

// Logging calls do nothing apart from updating the branch counters
public class Logger {

    // Opaque branch counters
    private static int flowState = 0;
    /**
     * This counter starts at 1, so before any warnErrorLog call infoLog stores 92 in flowState.
     */
    private static int flowCounter = 1;

    public static void traceLog(String tag, String message) {
        int next = flowCounter + 39;
        flowState = next % 128;
        if (next % 2 != 0) {try {
            throw new NullPointerException();
        } catch (Throwable e){
            throw e;
        }}

    }

    public static void traceErrorLog(String tag, String message, Throwable error) {
        flowState = (flowCounter + 93) % 128;
    }

    public static void debugLog(String tag, String message) {
        flowState = (flowCounter + 59) % 128;
    }

    public static void infoLog(String tag, String message) {
        flowState = (flowCounter + 91) % 128;
    }

    public static void warnLog(String tag, String message) {
        int next = flowCounter + 57;
        flowState = next % 128;
        if (next % 2 != 0) {
            try {
                int quotient = 8 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * This is the only method that writes flowCounter, so it shifts every later result. From
     * flowState 0 it sets flowCounter to 65, after which debugLog stores 124.
     */
    public static void warnErrorLog(String tag, String message, Throwable error) {
        flowCounter = (flowState + 65) % 128;
    }

    public static void errorLog(String tag, String message) {
        flowState = (flowCounter + 15) % 128;
    }

    public static void errorWithCauseLog(String tag, String message, Throwable cause) {
        flowState = (flowCounter + 83) % 128;
    }
}
