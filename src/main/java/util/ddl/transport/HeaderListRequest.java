/*
 * Builds a GET whose path is a decoded fixed prefix, the given segment and a decoded fixed suffix,
 * with an empty body. The constructor calls DdlServices.sendRequest with the session id and token.
 * Replies pass through BaseRequest.execute and are wrapped in a HeaderListResponse. The decoding
 * uses static counters shared by all instances, and each decode and parse updates them.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class HeaderListRequest extends BaseRequest {
    /**
     * Subtracted from every shifted char during decoding; the same value applies to every call.
     */
    private static int shiftKey = 149;
    private static int seedCounter = 1;
    private static int roundCounter;

    public HeaderListRequest(String sid, DdlByteArray token, String pathSegment) throws AbstractDdlException {
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, buildPath(pathSegment), sid, token));
        setBody(new byte[0]);
    }

    private static String buildPath(String pathSegment) {
        StringBuilder builder = new StringBuilder();
        // The prefix decodes to 27 chars with rotation 14 and the suffix to 15 chars with rotation
        // 2, both reversed.
        builder.append(decodeRotated(14, 243, true, 27, "").intern());
        builder.append(pathSegment);
        builder.append(decodeRotated(2, 248, true, 15, "").intern());
        return builder.toString();
    }

    // Shifts each character, rotates the result and optionally reverses it.
    private static String decodeRotated(int rotation, int delta, boolean reverse, int length, String encoded) {
        int step = seedCounter + 81;
        roundCounter = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] cArr = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char becomes input + delta - shiftKey, kept to 16 bits by the char cast; with
            // delta 243 and shiftKey 149, every char moves up by 94. encoded must hold at least
            // length chars.
            cArr[index] = (char) (input[index] + delta);
            cArr[index] -= shiftKey;
        }
        // Rotation moves the first rotation chars to the end; with length 5 and rotation 2, abcde
        // becomes cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(cArr, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, cArr, split, rotation);
            System.arraycopy(copy, rotation, cArr, 0, split);
        }
        char[] result;
        if (reverse) {
            char[] cArr3 = new char[length];
            int index = 0;
            while (index < length) {
                int parity = roundCounter + 95;
                seedCounter = parity % 128;
                if (parity % 2 == 0) {
                    cArr3[index] = cArr[(length - index) % 0];
                    index += 67;
                    continue;
                }
                // Position i takes position length - 1 - i, so cdeab becomes baedc.
                cArr3[index] = cArr[length - index - 1];
                index++;
            }
            result = cArr3;
        } else {
            result = cArr;
        }
        String decoded = new String(result);
        int check = seedCounter + 103;
        roundCounter = check % 128;
        if (check % 2 != 0) {
            throw new NullPointerException();
        }
        return decoded;
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
        // The reply passes through BaseRequest.execute before being wrapped.
        HeaderListResponse headerListResponse = new HeaderListResponse(execute(body, headers));
        int step = roundCounter + 21;
        seedCounter = step % 128;
        if (step % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return headerListResponse;
    }
}
