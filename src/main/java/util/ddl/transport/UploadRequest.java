/*
 * Builds a POST request through DdlServices.sendRequest, passing a path formatted with the id, the
 * id itself and a random transaction byte array. It adds one default header and sets a JSON body
 * holding a client header value, and the reply becomes an AuthSession. Strings come from
 * decodeString, which mixes a key array and a state array through CharMixer.mix for every
 * character. Each encoded character is then xored with one key element and with keyLong, offset
 * and keyChar. The static phase and phaseSeed counters are shared by all instances.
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

public class UploadRequest extends BaseRequest {

    private static int offset = 0;
    private static char keyChar = '\0';
    private static int phase = 1;
    private static int phaseSeed = 0;
    private static long keyLong = 809843323542842691L;

    public UploadRequest(String id, String clientHeader, DdlByteArray randomTrans)
            throws AbstractDdlException {

        super(1, "",
                DdlServices.sendRequest(DdlReqMethod.POST,
                        String.format(decodeString(0, "", "", '\0', "").intern(), id),
                        id,
                        randomTrans)
        );
        addDefaultHeader(
                decodeString(0, "", "", '\0', "").intern(),
                Collections.singletonList(decodeString(0, "", "", '\u3c3a', "").intern())
        );
        try {
            setBody(buildBody(clientHeader));
        } catch (JSONException e) {
            throw new GeneralException(e);
        }
    }

    /**
     * key[0] and state[2] are changed before the loop, so keyText needs at least four characters
     * (the loop also reads key[3]) and stateText needs at least three. CharMixer.mix updates key
     * and state in place for each index, so every output character depends on all the characters
     * before it.
     */
    private static String decodeString(int adjust, String keyText, String stateText, char mask, String encoded) {
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] stateChars = null;
        if (stateText != null) {
            int counter = phase + 107;
            phaseSeed = counter % 128;
            stateChars = stateText.toCharArray();
            if (counter % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
        }
        char[] keySource = keyText != null ? keyText.toCharArray() : null;
        char[] key = keySource.clone();
        char[] state = stateChars.clone();
        key[0] = (char) (mask ^ key[0]);
        state[2] += (char) adjust;
        int len = encodedChars.length;
        char[] keys = new char[len];
        for (int i2 = 0; i2 < len; i2++) {
            phase = (phaseSeed + 5) % 128;
            CharMixer.mix(key, state, i2);
            // The key index (i2 + 3) % 4 cycles 3, 0, 1, 2. For example, i2 = 0 uses key[3] and i2
            // = 5 uses key[0]. The char cast keeps only the low 16 bits of the xor with keyLong.
            keys[i2] = (char) (int) (encodedChars[i2] ^ key[(i2 + 3) % 4] ^ keyLong ^ offset ^ keyChar);
        }

        String retv = new String(keys);
        int counter = phase + 35;
        phaseSeed = counter % 128;
        if (counter % 2 != 0) {
            throw new NullPointerException();
        }
        return retv;
    }


    @NonNull
    private byte[] buildBody(String clientHeader) throws JSONException {
        JSONObject body = new JSONObject();
        // putOpt adds nothing when clientHeader is null, so the body is then an empty JSON object.
        body.putOpt(decodeString(0, "", "", '\u2252', "").intern(), clientHeader);
        byte[] returnedBody = body.toString().getBytes();
        phase = (phaseSeed + 95) % 128;
        return returnedBody;
    }

    @Override
    public BaseResponse parseResponse(byte[] response, Map<String, List<String>> headers)
            throws AbstractDdlException {
        // The execute result is wrapped in an AuthSession, which applies its own handling to the
        // reply.
        final AuthSession authSession = new AuthSession(super.execute(response, headers));
        int counter = phase + 47;
        phaseSeed = counter % 128;
        if (counter % 2 != 0) {
            throw new NullPointerException();
        }
        return authSession;
    }

}
