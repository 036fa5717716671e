/*
 * Wraps a raw HTTP response. It logs the body, checks the status through BaseResponse and throws
 * ErrorResponseStatusException on an invalid one. Otherwise it keeps one nested JSON object from
 * the body. Its decodeString adds shift minus charShift to each input character, then optionally
 * rotates the result left by pOffset places and reverses it. The static phase and phaseSeed
 * counters are shared by all instances and stepped modulo 128.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemResponse extends BaseResponse {

    private static int phase = 0;

    private static int charShift = 93;

    private static int phaseSeed = 1;

    private JSONObject data;

    public ItemResponse(@NonNull RawResponse httpResponse) throws AbstractDdlException {
        super(httpResponse.getStatusCode(), httpResponse.getHeaders(), httpResponse.getBody());
        // The body is logged before the status check, so error replies are logged as well.
        Logger.warnLog(decodeString(18, 197, false, 21, "").intern(), new String(getBody()));

        if (isValidStatus(getStatusCode())) {
            parseBody(getBody());
        } else {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }

    /**
     * Reads the JSON object held in the response body.
     *
     * @param response The body in byte array format.
     * @throws BadServerResponseException If the server response body doesn't match what we expect.
     */
    private void parseBody(byte[] response) throws BadServerResponseException {
        try {
            JSONObject body = new JSONObject(new String(response));
            data = body.getJSONObject(decodeString(3, 197, false, 10, "").intern());

        } catch (JSONException e) {
            throw new BadServerResponseException(e);
        }
        phase = (ItemResponse.phaseSeed + 33) % 128;
    }

    /**
     * The per-character shift is shift - charShift. Both calls here pass 197, so each character
     * grows by 197 - 93 = 104, wrapping at 65536 through the char cast. The length argument sets
     * the output size and must not exceed the input's length.
     */
    private static String decodeString(int pOffset, int shift, boolean flip, int length, String cs) {
        phaseSeed = (phase + 87) % 128;
        char[] chars = null;
        if (cs != null) {
            phase = (phaseSeed + 113) % 128;
            chars = cs.toCharArray();
        }

        char[] decodedVal = new char[length];

        for (int idx = 0; idx < length; idx++) {
            decodedVal[idx] = (char) (chars[idx] + shift);
            decodedVal[idx] -= charShift;
        }

        // A left rotation: with pOffset 3 and length 10, rotatable[3..9] land at 0..6 and
        // rotatable[0..2] land at 7..9.
        if (pOffset > 0) {
            phaseSeed = (phase + 41) % 128;
            // The copy is needed because both writes read the pre-rotation order; copying within
            // decodedVal would overwrite characters not yet moved.
            char[] rotatable = new char[length];
            System.arraycopy(decodedVal, 0, rotatable, 0, length);
            System.arraycopy(rotatable, 0, decodedVal, length - pOffset, pOffset);
            System.arraycopy(rotatable, pOffset, decodedVal, 0, length - pOffset);
        }

        // When taken, the plain branch writes decodedVal[length - 1 - idx] into flippable[idx],
        // which reverses the string. Neither call in this class sets flip.
        if (flip) {
            char[] flippable = new char[length];
            int counter = phase + 119;
            phaseSeed = counter % 128;
            int idx = 0;
            while (idx < length) {
                int step = phaseSeed + 69;
                phase = step % 128;
                if (step % 2 != 0) {
                    flippable[idx] = decodedVal[length >> idx >> 0];
                    idx += 35;
                } else {
                    flippable[idx] = decodedVal[(length - idx) - 1];
                    idx++;
                }
            }
            decodedVal = flippable;
        }

        return new String(decodedVal);
    }

    public JSONObject getData() {
        int counter = phaseSeed + 5;
        phase = counter % 128;
        if (counter % 2 != 0) {
            throw new NullPointerException();
        }
        JSONObject result = data;
        phaseSeed = (phase + 61) % 128;
        return result;
    }

}
