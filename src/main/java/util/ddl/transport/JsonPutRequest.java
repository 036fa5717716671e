package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPutRequest extends BaseRequest {
    private static int marker = 0;
    private static char width = '\0';
    private static char[] table;
    private static final byte[] DATA;
    private static int branchCounter = 0;
    private static int branchIndex = 1;

    static {
        initTable();
        DATA = new byte[]{};
        marker = 69;
        branchCounter = (branchIndex + 105) % 128;
    }

    public JsonPutRequest(String sessionId, DdlByteArray payload, String value) throws AbstractDdlException {
        super(1, "", DdlServices.sendRequest(DdlReqMethod.PUT, String.format(decodeText((byte) 31, "", 61).intern(), sessionId), sessionId, payload));
        addDefaultHeader(decodeText((byte) 80, "", 12).intern(), Collections.singletonList(decodeText((byte) 26, "", 16).intern()));
        setBody(buildJsonBody(value));
    }

    @NonNull
    private byte[] buildJsonBody(String value) {
        try {
            JSONObject object = new JSONObject();
            try {
                object.put(decodeText((byte) 103, "", 21).intern(), value);
            } catch (JSONException e) {
                byte zero = (byte) 0;
                byte one = (byte) (zero + 1);
                Class type;
                try {
                    type = (Class) Object.class.getMethod(decodeName(zero, one, (byte) one), null).invoke(this, null);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
                String simpleName = type.getSimpleName();
                int selector = branchCounter + 69;
                branchIndex = selector % 128;
                String message;
                try {
                    message = (String) JSONException.class.getMethod(decodeName(zero, zero, (byte) zero), null).invoke(e, null);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
                Logger.debugLog(simpleName, message);
            }
            byte[] bytes = object.toString().getBytes();
            int selector = branchIndex + 113;
            branchCounter = selector % 128;
            if (selector % 2 != 0) {
                throw new NullPointerException();
            }
            return bytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string constant by character pairs on the lookup grid.
    private static String decodeText(byte shift, String source, int length) {
        char[] src = null;
        if (source != null) {
            branchIndex = (branchCounter + 11) % 128;
            src = source.toCharArray();
            branchIndex = (branchCounter + 19) % 128;
        }
        char[] table = JsonPutRequest.table;
        char width = JsonPutRequest.width;
        char[] out = new char[length];
        int pairedLength = length;
        if (length % 2 != 0) {
            branchIndex = (branchCounter + 33) % 128;
            pairedLength = length - 1;
            out[pairedLength] = (char) (src[pairedLength] - shift);
        }
        if (pairedLength > 1) {
            for (int pos = 0; pos < pairedLength; pos += 2) {
                char first = src[pos];
                int nextPos = pos + 1;
                char second = src[nextPos];
                if (first != second) {
                    int firstRow = IntMath.divide(first, width);
                    int firstColumn = IntMath.remainder(first, width);
                    int secondRow = IntMath.divide(second, width);
                    int secondColumn = IntMath.remainder(second, width);
                    if (firstColumn == secondColumn) {
                        int shiftedFirst = IntMath.wrapIndex(firstRow, width);
                        int shiftedSecond = IntMath.wrapIndex(secondRow, width);
                        int firstCell = IntMath.multiplyAdd(shiftedFirst, firstColumn, width);
                        int secondCell = IntMath.multiplyAdd(shiftedSecond, secondColumn, width);
                        out[pos] = table[firstCell];
                        out[nextPos] = table[secondCell];
                    } else if (firstRow == secondRow) {
                        int shiftedFirst = IntMath.wrapIndex(firstColumn, width);
                        int shiftedSecond = IntMath.wrapIndex(secondColumn, width);
                        int firstCell = IntMath.multiplyAdd(firstRow, shiftedFirst, width);
                        int secondCell = IntMath.multiplyAdd(secondRow, shiftedSecond, width);
                        out[pos] = table[firstCell];
                        out[nextPos] = table[secondCell];
                    } else {
                        int firstCell = IntMath.multiplyAdd(firstRow, secondColumn, width);
                        int secondCell = IntMath.multiplyAdd(secondRow, firstColumn, width);
                        out[pos] = table[firstCell];
                        out[nextPos] = table[secondCell];
                    }
                } else {
                    out[pos] = (char) (first - shift);
                    out[nextPos] = (char) (second - shift);
                }
            }
        }
        return new String(out);
    }

    // Decodes an obfuscated member name from DATA.
    private static String decodeName(byte valueKey, int lengthKey, int indexKey) {
        int selector = branchCounter + 101;
        branchIndex = selector % 128;
        int value;
        int length;
        int index;
        int pos;
        if (selector % 2 == 0) {
            value = (2 >>> valueKey) + 51;
            length = 41 / (lengthKey + 5);
            index = 74 % indexKey + 114;
            pos = 1;
        } else {
            value = 103 - valueKey * 2;
            length = 10 - lengthKey * 2;
            index = 11 - indexKey * 7;
            pos = 0;
        }
        byte[] data = JsonPutRequest.DATA;
        byte[] out = new byte[length];
        if (data == null) {
            branchIndex = (branchCounter + 67) % 128;
            value = index + value - 4;
            index++;
        }
        while (true) {
            out[pos] = (byte) value;
            pos++;
            if (pos == length) {
                String result = new String(out, 0);
                branchCounter = (branchIndex + 71) % 128;
                return result;
            }
            value = value + data[index] - 4;
            index++;
        }
    }

    static void initTable() {
        table = new char[]{};
        width = '\u0006';
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
        CheckedResponse response = new CheckedResponse(super.execute(body, headers));
        branchCounter = (branchIndex + 105) % 128;
        return response;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
