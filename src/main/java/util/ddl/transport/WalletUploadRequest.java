/*
 * Sends a POST through DdlServices.sendRequest to a path built from the wallet name, adds one
 * default header, and sets a JSON body with the profile name and the Base64 text of the profile
 * archive. The static fields declared above the static block get their initial values first. The
 * block then calls initStatics so charTable and seed exist before any decodeString call.
 * decodeString yields the path segments, header and JSON keys, while decodeText yields method
 * names for logging a JSONException, which becomes a GeneralException. parseResponse hands the
 * result of execute to UploadResponse, which does the status check.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletUploadRequest extends BaseRequest {

    private static final byte[] emptyBytes;

    private static int stateIndex = 0;

    private static char[] charTable;

    private static int counter = 0;

    private static long seed = 0L;

    private static int phase = 1;

    static {
        // This must run before any decodeString call, because decodeString reads charTable and
        // seed.
        WalletUploadRequest.initStatics();
        emptyBytes = new byte[]{};
        // This overrides the field initializer of 0, which has already run because the field is
        // declared before this block.
        counter = 253;
        stateIndex = (phase + 49) % 128;
    }

    public WalletUploadRequest(final String sessionId, final DdlByteArray token, final String walletName, final String profileName, final DdlByteArray profileArchive)
            throws AbstractDdlException {
        // buildPath runs as an argument, so the request is sent before the header and body below
        // are set.
        super(2, "", DdlServices.sendRequest(DdlReqMethod.POST, buildPath(walletName), sessionId, token));

        try {
            // Both the header name and the value are decoded. The value is wrapped in an immutable
            // one-element list.
            addDefaultHeader(decodeString(43, '\u76bf', 12).intern(), Collections.singletonList(decodeString(55, '\0', 16).intern()));
            try {
                setBody(buildBody(profileName, profileArchive));
            } catch (JSONException jE) {
                // class name and message are looked up reflectively by encoded method names
                byte first = (byte) 0;
                byte second = first;
                Class<?> type;
                try {
                    // decodeText(0, 0, 0) gives an 8-byte buffer, while the next call with n and
                    // limit 1 gives 10 bytes.
                    type = (Class<?>) Object.class.getMethod(decodeText(first, second, second), null).invoke(this, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                String simpleName = type.getSimpleName();
                byte third = (byte) (first + 1);
                String message;
                try {
                    message = (String) JSONException.class.getMethod(decodeText(first, third, third), null).invoke(jE, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Logger.debugLog(simpleName, message);
                // The JSONException is kept as the cause of the GeneralException.
                throw new GeneralException(jE);
            }
        } catch (Throwable undeclared) {
            // GeneralException and reflection failures pass through here, and rethrow throws them
            // unchanged.
            throw rethrow(undeclared);
        }
    }

    private static String buildPath(String walletName) {
        StringBuilder path = new StringBuilder();
        // The decoded table ranges used by this class are contiguous: 0 to 28 here, 29 to 42, 43
        // to 54, 55 to 70, 71 to 78, 79 to 87, and 88 for the single character.
        path.append(decodeString(0, '\0', 29).intern());
        path.append(walletName);
        path.append(decodeString(29, '\uf0d9', 14).intern());
        return path.toString();
    }

    @NonNull
    private byte[] buildBody(String name, DdlByteArray profileArchive) throws JSONException {
        JSONObject jBody = new JSONObject();
        jBody.put(decodeString(71, '\u365d', 8).intern(), name);
        // The archive bytes are Base64-encoded with Base64.DEFAULT. Every occurrence of the
        // decoded one-character string is then removed before the text is stored in the JSON
        // object.
        jBody.put(decodeString(79, '\u4b1b', 9).intern(), Base64.encodeToString(profileArchive.toByteArray(), Base64.DEFAULT).replace(decodeString(88, '\0', 1).intern(), ""));
        // getBytes uses the platform default charset.
        byte[] bytes = jBody.toString().getBytes();
        stateIndex = (phase + 105) % 128;
        return bytes;
    }

    static void initStatics() {
        charTable = new char[]{};
        seed = 1352104960605351683L;
    }

    // Decodes a string from the static character table.
    private static String decodeString(int index, char seedVal, int length) {
        char[] output = new char[length];
        int i = 0;
        while ((i < length)) {
            stateIndex = (phase + 33) % 128;
            // i * seed is a long, so the XOR is done in long and the cast to char keeps only the
            // low 16 bits. index + i must stay inside charTable or an
            // ArrayIndexOutOfBoundsException is thrown.
            output[i] = ((char) (charTable[(index + i)] ^ (i * seed) ^ seedVal));
            i++;
            int tmpState = stateIndex + 85;
            phase = tmpState % 128;
            if ((tmpState % 2 == 0)) {
            }
        }
        String decoded = new String(output);
        int tmpState = phase + 109;
        stateIndex = tmpState % 128;
        if ((tmpState % 2 != 0)) {
            try {
                int kit = (4 / 0);
            } catch (Throwable e) {
                throw e;
            }
        }
        return decoded;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decodes a string from the static byte table.
    private static String decodeText(short delta, int n, int limit) {
        phase = (stateIndex + 71) % 128;
        byte[] src = emptyBytes;
        // The buffer length grows by 2 per unit of n, the read index by 7 per unit of limit, and
        // the first byte value by 4 per unit of delta.
        int len = n * 2 + 8;
        int index = limit * 7 + 4;
        int key = delta * 4 + 103;
        byte[] buffer = new byte[len];
        int pos = -1;
        int value = len - 1;
        int last;
        int prevPos = 0;
        int next = 0;
        boolean cond;
        if ((src == null)) {
            int tmpState = stateIndex + 91;
            phase = tmpState % 128;
            if ((tmpState % 2 == 0)) {
            }
            last = value;
            prevPos = pos;
            cond = true;
        } else {
            last = value;
            next = index;
            value = key;
            cond = false;
        }
        while (true) {
            if (cond) {
                value = value - key - 4;
                pos = prevPos;
                next = index + 1;
                cond = false;
                continue;
            }
            int current = pos + 1;
            buffer[current] = ((byte) value);
            // The string is returned once the last buffer index has been written, using the hibyte
            // 0 String constructor.
            if ((current == last)) {
                return new String(buffer, 0);
            }
            key = src[next];
            index = next;
            prevPos = current;
            cond = true;
        }
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
        // UploadResponse performs the logging and the status check. This method only wraps the
        // result of execute and updates phase.
        UploadResponse result = new UploadResponse(execute(body, headers));
        phase = (stateIndex + 113) % 128;
        return result;
    }
}
