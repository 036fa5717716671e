/*
 * Wraps a raw HTTP response and throws ErrorResponseStatusException when BaseResponse reports the
 * status as invalid. Otherwise it parses the body as JSON and keeps one nested object from it. The
 * key of that object comes from decodeString, which xors entries of keyChars with a multiple of
 * keyLong and with initialValue. The static phase and phaseSeed counters are shared by all
 * instances and stepped modulo 128.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResponse extends BaseResponse {

    private static int phase = 1;
    private static int phaseSeed;
    private static char[] keyChars = {};

    private static long keyLong = 6357978785260061372L;

    private JSONObject data;

    public DataResponse(@NonNull RawResponse httpResponse) throws AbstractDdlException {
        super(httpResponse.getStatusCode(), httpResponse.getHeaders(), httpResponse.getBody());
        // The status is checked before the body is touched, so a failing reply never reaches
        // parseBody.
        if (isValidStatus(getStatusCode())) {
            parseBody(getBody());
        } else {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }

    private void parseBody(byte[] response) throws BadServerResponseException {
        try {
            // new String(byte[]) uses the platform default charset. A body that is not a JSON
            // object, or that lacks the key, raises JSONException, which is rethrown as
            // BadServerResponseException.
            JSONObject body = new JSONObject(new String(response));
            this.data = body.getJSONObject(decodeString(0, '\0', 10).intern());
        } catch (JSONException e) {
            throw new BadServerResponseException(e);
        }
        phase = (DataResponse.phaseSeed + 95) % 128;
    }

    private static String decodeString(int offset, char initialValue, int length) {
        char[] chars = new char[length];

        // phase does not change inside the loop, so the parity found once holds for every step
        boolean oddPhase = false;

        DataResponse.phase = (DataResponse.phaseSeed + 1) % 128;
        int index = 0;
        while (index < length) {
            if (!oddPhase) {
                DataResponse.phaseSeed = (DataResponse.phase + 1) % 128;
                oddPhase = (DataResponse.phaseSeed % 2) != 0;
                if (!oddPhase) {
                    int charCode = keyChars[offset + index];
                    // The compound ^= narrows the long product back to int, and the char cast
                    // below keeps only its low 16 bits.
                    charCode ^= (index * DataResponse.keyLong);
                    charCode ^= initialValue;
                    chars[index] = (char) charCode;
                    index++;
                    continue;
                }
            }
            chars[index] = (char) (keyChars[offset << index] * (index / DataResponse.keyLong) & initialValue);
            index += 5;
        }

        return new String(chars);
    }


    public JSONObject getData() {
        DataResponse.phase = (DataResponse.phaseSeed + 1) % 128;
        JSONObject parsedData = data;
        int counter = DataResponse.phase + 97;
        DataResponse.phaseSeed = counter % 128;
        if (counter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return parsedData;
    }

}
