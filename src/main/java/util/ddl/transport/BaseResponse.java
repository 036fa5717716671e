/*
 * Holds a response's status code, headers and raw body, and reads a message or error message field
 * out of a JSON body for subclasses. The JSON key names come from the private static decoder
 * methods, which read table fields that the static initializer fills through initTables. Those
 * fields must be set before the first decode. A JSON failure is not thrown: the text got by
 * reflectively invoking a method on the exception is logged, and an empty string is returned. A
 * failure inside that reflective call is rethrown unchecked.
 */
package util.ddl.transport;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    private final Map<String, List<String>> headers;
    private final int statusCode;
    private final byte[] body;

    protected BaseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Checks only the argument, not this response's own status; the range is inclusive, so 200 and
     * 299 pass while 199 and 300 fail.
     */
    public boolean isValidStatus(int statusCode) {
        return statusCode >= 200 && statusCode <= 299;
    }

    /**
     * The body is turned into text with the platform default charset; a body that is not a JSON
     * object, or lacks the key, makes JSONObject throw and leaves the result as "".
     */
    public String getMessage() {
        String message = "";
        try {
            JSONObject json = new JSONObject(new String(body));
            message = json.getString(decodeChars((byte) 0, -6, 1874600680, (short) 0, -914273258).intern());
        } catch (JSONException e) {
            String text;
            try {
                // The method name is decoded at run time and invoked with no arguments; the result
                // is cast to String for logging.
                text = (String) JSONException.class.getMethod(decodeAscii((short) 0, (byte) 0, 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable thrown) {
                // Reflection wraps the invoked method's own exception, so its cause is preferred;
                // rethrow lets a checked throwable escape without being declared.
                Throwable cause = thrown.getCause();
                throw rethrow(cause != null ? cause : thrown);
            }
            Logger.debugLog(getClass().getSimpleName(), text);
        }
        return message;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Follows the same steps as getMessage, but its decode arguments differ, so it reads a
     * different JSON key.
     */
    public String getErrorMessage() {
        String errorMessage = "";
        try {
            JSONObject json = new JSONObject(new String(body));
            errorMessage = json.getString(decodeChars((byte) 0, -6, 1874600681, (short) 0, -914273263).intern());
        } catch (JSONException e) {
            String text;
            try {
                text = (String) JSONException.class.getMethod(decodeAscii((short) 0, (byte) 0, 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                throw rethrow(cause != null ? cause : thrown);
            }
            Logger.debugLog(getClass().getSimpleName(), text);
        }

        return errorMessage;
    }

    // Decodes an obfuscated string constant from the byte table.
    private static String decodeAscii(short indexSeed, byte valueSeed, int lengthSeed) {
        // Each output byte is the previous value minus the next table entry minus 7; the output
        // length comes from lengthSeed, and with lengthSeed 0 it is 10.
        int index = 3 - indexSeed * 2;
        byte[] table = byteTable;
        int value = valueSeed * 4 + 103;
        int length = 10 - lengthSeed * 4;
        byte[] out = new byte[length];
        int position = 0;
        if (table == null) {
            value = value - length - 7;
        }

        while (true) {
            index++;
            out[position++] = (byte) value;
            if (position == length) {
                return new String(out, 0);
            }
            value = value - table[index] - 7;
        }
    }

    // Decodes an obfuscated string constant from the byte or short table.
    private static String decodeChars(byte xorKey, int lengthOffset, int firstChar, short addend, int tableOffset) {
        // The length is lengthOffset plus shift; when that sum is exactly -1, the real length is
        // read from whichever table is set instead.
        StringBuilder sb = new StringBuilder();
        int length = lengthOffset + shift;
        boolean fromTable = length == -1;
        if (fromTable) {
            length = byteTableAlt != null
                    ? (byte) (byteTableAlt[base + tableOffset] + shift)
                    : (short) (shortTable[base + tableOffset] + shift);
        }

        if (length > 0) {
            int position = tableOffset + length - 2 + base + (fromTable ? 1 : 0);
            // Characters are built cumulatively: each one is the previous character plus a table
            // entry adjusted by addend and xorKey, read backwards from position.
            char previous = (char) (firstChar + key);
            sb.append(previous);

            for (int index = 1; index < length; ++index) {
                char current;
                if (byteTableAlt != null) {
                    current = (char) (previous + ((byte) (byteTableAlt[position--] + addend) ^ xorKey));
                } else {
                    current = (char) (previous + ((short) (shortTable[position--] + addend) ^ xorKey));
                }

                sb.append(current);
                previous = current;
            }
        }

        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Unchecked cast erased at run time, so any throwable leaves a method that declares none;
        // the return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    static {
        // Runs on class load, before any static method can read key, shift or base.
        initTables();
    }

    static void initTables() {
        key = -1874600580;
        byteTableAlt = new byte[]{};
        shift = 5;
        base = 914273263;
    }

    private static final byte[] byteTable = new byte[]{};
    private static byte[] byteTableAlt;
    private static short[] shortTable;
    private static int shift;
    private static int base;
    private static int key;
}
