/*
 * Builds a POST request that carries a user and password as a JSON body. The constructor hands
 * BaseRequest the result of DdlServices.sendRequest, whose URL is formatted from a decoded pattern
 * and the given url. It then adds one default header with a single value and sets the serialized
 * body. A JSONException there becomes a GeneralException. All key and header strings come from
 * decodeString, which works over the static alphabet array.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsRequest extends BaseRequest {

    public CredentialsRequest(String url, String user, String password, DdlByteArray key) throws AbstractDdlException {
        super(1, "",
                DdlServices.sendRequest(DdlReqMethod.POST,
                        String.format(decodeString(true, new int[]{}, "").intern(), url), url, key));

        addDefaultHeader(decodeString(false, new int[]{}, "").intern(),
                Collections.singletonList(decodeString(true, new int[]{}, "").intern()));
        try {
            setBody(buildBody(user, password));
        } catch (JSONException e) {
            throw new GeneralException(e);
        }
    }

    // Decodes an obfuscated string constant from the alphabet table.
    private static String decodeString(boolean reverse, int[] params, String flags) {
        // The steps run in a fixed order: slice the alphabet, optionally rebuild with flags,
        // rotate, optionally reverse, then subtract; params supplies start, length, subtract and
        // rotation.
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("") : null;
            int start = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];

            char[] source = alphabet;
            char[] chars = new char[length];
            System.arraycopy(source, start, chars, 0, length);

            if (flagBytes != null) {
                source = chars;
                chars = new char[length];
                char last = 0;

                for (int index = 0; index < length; ++index) {
                    if (flagBytes[index] == 1) {
                        // Each character is twice its source minus the previous result, plus 1
                        // when its flag is 1; sources 3,4 with flags 1,0 give 7, then 8 - 7 = 1.
                        chars[index] = (char) ((source[index] << 1) + 1 - last);
                    } else {
                        chars[index] = (char) ((source[index] << 1) - last);
                    }
                    last = chars[index];
                }
            }

            if (rotation > 0) {
                source = new char[length];
                System.arraycopy(chars, 0, source, 0, length);
                // This is a left rotation: "abcde" with rotation 2 becomes "cdeab".
                System.arraycopy(source, 0, chars, length - rotation, rotation);
                System.arraycopy(source, rotation, chars, 0, length - rotation);
            }

            if (reverse) {
                source = chars;
                chars = new char[length];
                for (int index = 0; index < length; ++index) {
                    chars[index] = source[length - index - 1];
                }
            }

            if (subtract > 0) {
                for (int index = 0; index < length; ++index) {
                    chars[index] = (char) (chars[index] - params[2]);
                }
            }

            return new String(chars);
        } catch (Throwable thrown) {
            // Any failure, including a bad charset name or array bounds, is rethrown unchecked.
            throw rethrow(thrown);
        }
    }

    @NonNull
    private byte[] buildBody(String user, String password) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decodeString(true, new int[]{}, "").intern(), user);
        json.put(decodeString(false, new int[]{}, "").intern(), password);

        byte[] body = json.toString().getBytes();
        return body;
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
        return new DataResponse(execute(body, headers));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static char[] alphabet = new char[]{};
}
