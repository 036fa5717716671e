/*
 * Builds a POST request whose body is a JSON object holding an id and a signature, and turns the
 * server's reply into an ItemResponse. Every path, header name and JSON key is produced at run
 * time by decodeString from its numeric arguments and the class's static key fields. The static
 * phase and phaseSeed counters are stepped modulo 128 by buildBody, decodeString and
 * parseResponse, so their state is shared by every instance and carries over from call to call.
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

public class ActivateRequest extends BaseRequest {


    private static int offset = 969326379;
    private static int shift = 36;
    private static int keyInt = -1185230024;
    private static byte[] keyBytes = {};
    private static short[] keyShorts;
    private static int phaseSeed = 0;

    private static int phase = 1;

    /**
     * The decoded text and the header set from DdlServices.buildHeaderRequest() go to BaseRequest
     * first, and a single-value header carrying the POST method name is added after that.
     */
    public ActivateRequest(String id, String signature) throws AbstractDdlException {
        super(1, decodeString((byte) -58, 11, 1185230071, (short) 0, -969326379).intern(), DdlServices.buildHeaderRequest());
        addHeader(
                decodeString((byte) 38, -23, 1185230112, (short) 0, -969326333).intern(),
                Collections.singletonList(DdlReqMethod.POST.toString())
        );
        // A JSONException from building the body is rethrown wrapped in GeneralException, so
        // callers only see the SDK's exception types.
        try {
            setBody(buildBody(id, signature));
        } catch (JSONException e) {
            throw new GeneralException(e);
        }
    }

    @NonNull
    private byte[] buildBody(String id, String signature) throws JSONException {
        JSONObject body = new JSONObject();
        body.put(decodeString((byte) 80, -22, 1185230121, (short) 0, -969326321).intern(), id);
        body.put(decodeString((byte) 12, -21, 1185230123, (short) 0, -969326308).intern(), signature);
        // The whole serialized body is written to the warning log before it is converted to bytes.
        Logger.warnLog(decodeString((byte) 38, -14, 1185230107, (short) 0, -969326294).intern(), body.toString());
        byte[] preBodyBytes = body.toString().getBytes();
        int counter = phaseSeed + 119;
        phase = counter % 128;
        if (counter % 2 == 0) {
            throw new NullPointerException();
        }
        return preBodyBytes;
    }

    /**
     * Characters are built as a running sum: the first is firstChar + keyInt, and each later one
     * is the previous one plus a table entry adjusted by addend and xored with key. The table is
     * read backwards. The length is lengthOffset + shift, for example 11 + 36 = 47 for the
     * constructor's first string. Only a sum of exactly -1 makes the length come from the table
     * instead, and a length of zero or less returns an empty string.
     */
    private static String decodeString(byte key, int lengthOffset, int firstChar, short addend, int startIndex) {
        boolean lengthFromTable;
        StringBuilder returnValue = new StringBuilder();
        int length = lengthOffset + shift;
        if (length == -1) {
            lengthFromTable = true;
        } else {
            phaseSeed = (phase + 33) % 128;
            lengthFromTable = false;
        }
        if (lengthFromTable) {
            // the length is read from the key table itself
            length = keyBytes != null
                    ? (byte) (keyBytes[offset + startIndex] + shift)
                    : (short) (keyShorts[offset + startIndex] + shift);
        }
        if (length > 0) {
            phaseSeed = (phase + 35) % 128;
            // For the values passed here, startIndex and offset cancel. The first call starts at 0
            // + 47 - 2 = 45 and reads 46 entries down to 0. The second call starts at 46 + 13 - 2
            // = 57 and reads 57 down to 46, so consecutive strings use adjacent runs of the table.
            int newOffset = startIndex + length - 2 + offset + (lengthFromTable ? 1 : 0);
            char previous = (char) (firstChar + keyInt);
            returnValue.append(previous);
            char result;
            int i = 1;
            int j = newOffset;
            while (i < length) {
                result = keyBytes != null
                        ? (char) (previous + ((byte) (keyBytes[j--] + addend) ^ key))
                        : (char) (previous + ((short) (keyShorts[j--] + addend) ^ key));
                returnValue.append(result);
                i++;
                previous = result;
            }
        }
        return returnValue.toString();
    }

    @Override
    public BaseResponse parseResponse(byte[] response, Map<String, List<String>> headers)
            throws AbstractDdlException {

        // BaseRequest.execute turns the raw bytes and headers into a response, and ItemResponse's
        // constructor then checks its status and parses its body.
        ItemResponse itemResponse = new ItemResponse(super.execute(response, headers));
        phase = (phaseSeed + 79) % 128;
        return itemResponse;
    }

}
