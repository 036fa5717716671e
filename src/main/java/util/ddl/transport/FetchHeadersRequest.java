/*
 * Builds a GET for message headers whose path is the filter placed between two decoded constant
 * strings, with an empty body. The constructor calls DdlServices.sendRequest with the method,
 * path, session id and token, and hands its result to BaseRequest. The reply is run through
 * BaseRequest.execute and wrapped in a HeaderListResponse. The static index fields are shared by
 * all instances and change on every decodeString and parseResponse call.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

/**
 * GET request whose response is a list of message headers for the given filter.
 */
public class FetchHeadersRequest extends BaseRequest {

    /**
     * These four chars are the key given to TeaDecipher.teaDecrypt, in the order A, D, C, B.
     */
    private static char charKeyA = '\u387c';
    private static char charKeyB = '\uef6d';
    private static char charKeyC = '\u2a76';
    private static char charKeyD = '\u1916';
    /**
     * Shared by every instance and rewritten on each decodeString and parseResponse call.
     */
    private static int stateIndex = 0;
    private static int seedIndex = 1;

    public FetchHeadersRequest(String sid, DdlByteArray token, String filter) throws AbstractDdlException {
        // buildPath runs before sendRequest, and the filter goes into the path exactly as given,
        // with no escaping here.
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, buildPath(filter), sid, token));
        // An empty array, not null, is set as the GET body.
        setBody(new byte[0]);
    }

    private static String buildPath(String filter) {
        StringBuilder builder = new StringBuilder();
        // The same decoded prefix and suffix surround every filter.
        builder.append(decodeString("")
                .intern());
        builder.append(filter);
        builder.append(decodeString("")
                .intern());
        return builder.toString();
    }

    // Decrypts the chars in pairs; the first decrypted char holds the length of the result.
    private static String decodeString(String s) {
        Object value = s;
        stateIndex = (seedIndex + 59) % 128;
        int marker;
        if (value != null) {
            marker = 57;
        } else {
            marker = 74;
        }
        if (marker == 57) {
            value = ((String) value).toCharArray();
        }
        char[] chars = (char[]) value;
        // The input must have an even length, because each step reads chars[pos] and chars[pos +
        // 1].
        char[] result = new char[chars.length];
        char[] pair = new char[2];
        int pos = 0;
        while (true) {
            int length = chars.length;
            int one = 1;
            if (pos < length) {
                pair[0] = chars[pos];
                int next = pos + 1;
                pair[1] = chars[next];
                // Each pair is decrypted in place and copied back to the same two positions of
                // result.
                TeaDecipher.teaDecrypt(pair, charKeyA, charKeyD, charKeyC, charKeyB);
                result[pos] = pair[0];
                result[next] = pair[1];
                pos += 2;
                int step = stateIndex + 11;
                seedIndex = step % 128;
                if (step % 2 == 0) {}
                continue;
            }
            // result[0] is taken as the length. For example, a decoded 3 followed by five chars
            // yields only the first three of them.
            String decoded = new String(result, 1, result[0]);
            int step = stateIndex + 111;
            seedIndex = step % 128;
            int odd = one;
            if (step % 2 == 0) {
                odd = 0;
            }
            if (odd != 0) {
                return decoded;
            }
            try {
                int zero = 23 / 0;
                return decoded;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws
            AbstractDdlException {
        // Body and headers pass through BaseRequest.execute before being wrapped in a
        // HeaderListResponse.
        HeaderListResponse response = new HeaderListResponse(execute(body, headers));
        int step = seedIndex + 59;
        stateIndex = step % 128;
        int odd;
        if (step % 2 != 0) {
            odd = 1;
        } else {
            odd = 0;
        }
        if (odd != 1) {
            return response;
        }
        try {
            throw new NullPointerException();
        } catch (Throwable e) {
            throw e;
        }
    }
}
