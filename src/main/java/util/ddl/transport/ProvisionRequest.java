/*
 * Builds a POST request whose JSON body carries a description, a card key string and a nested
 * options object. That object holds two device key strings, a device name, an identifier and one
 * fixed decoded value. The server's reply becomes a SessionResponse. The path, header name and all
 * keys come from decodeString, reading runs of keyChars: the offset and length pairs 0+43, 43+13,
 * 56+14 and so on up to 141+17 tile the table without gaps. The static phase and phaseSeed
 * counters are shared by all instances.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionRequest extends BaseRequest {

    private static int phase = 1;

    private static char[] keyChars = {};

    private static long keyLong = -2218036482733292598L;

    private static int phaseSeed;

    public ProvisionRequest(
            String description,
            String cardRSA,
            String deviceRSA1,
            String deviceRSA2,
            String dim,
            String decryptionKey)
            throws AbstractDdlException {

        super(1, decodeString(0, '\uca61', 43).intern(), DdlServices.buildHeaderRequest());
        addHeader(
                decodeString(43, '\000', 13).intern(),
                Collections.singletonList(DdlReqMethod.POST.toString())
        );
        try {
            // buildBody takes its last two parameters as esn and deviceName. The constructor's dim
            // therefore lands under the key at offset 134, and decryptionKey under the key at
            // offset 126.
            setBody(buildBody(
                    description, cardRSA, deviceRSA1, deviceRSA2, dim, decryptionKey)
            );
        } catch (JSONException e) {
            throw new GeneralException(e);
        }
    }

    @NonNull
    private byte[] buildBody(String description,
                             String cardRsa,
                             String deviceRSA1,
                             String deviceRSA2,
                             String esn,
                             String deviceName)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put(decodeString(56, '\000', 14).intern(), description);
        body.put(decodeString(70, '\000', 21).intern(), cardRsa);
        JSONObject options = new JSONObject();
        // This entry's value is decoded as well, so it is the same in every request rather than
        // taken from a parameter.
        options.put(decodeString(91, '\000', 8).intern(), decodeString(99, '\000', 7).intern());
        options.put(decodeString(106, '\000', 15).intern(), deviceRSA1);
        options.put(decodeString(121, '\ud9ea', 5).intern(), deviceRSA2);
        options.put(decodeString(126, '\000', 8).intern(), deviceName);
        options.put(decodeString(134, '\u3e1e', 7).intern(), esn);
        // options is put into body as a JSONObject, so toString serializes it as a nested object
        // rather than as a quoted string.
        body.put(decodeString(141, '\u501b', 17).intern(), options);

        byte[] preBodyBytes = body.toString().getBytes();
        phase = (phaseSeed + 85) % 128;
        return preBodyBytes;
    }

    /**
     * Each character is keyChars[offset + index] xor (index * keyLong) xor initialValue. The long
     * product is narrowed to int by ^= and then to 16 bits by the char cast, so offset + length
     * must stay within the table.
     */
    private static String decodeString(int offset, char initialValue, int length) {
        phase = (phaseSeed + 15) % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int charCode = keyChars[offset + index];
            charCode ^= (index * ProvisionRequest.keyLong);
            charCode ^= initialValue;
            chars[index] = (char) charCode;
            index++;
        }

        String decodedString = new String(chars);

        int counter = phaseSeed + 97;
        phase = counter % 128;
        if (counter % 2 == 0) {
            throw new NullPointerException();
        }
        return decodedString;
    }


    @Override
    public BaseResponse parseResponse(byte[] response, Map<String, List<String>> headers)
            throws AbstractDdlException {

        // The execute result is wrapped in a SessionResponse, which applies its own status and
        // body handling.
        SessionResponse sessionResponse = new SessionResponse(super.execute(response, headers));
        phaseSeed = (phase + 5) % 128;

        return sessionResponse;
    }

}
