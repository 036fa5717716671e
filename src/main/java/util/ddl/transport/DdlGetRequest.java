/*
 * Builds a GET request with a zero-length body, handing the base class a value from
 * DdlServices.sendRequest, and wraps each parsed reply in an OnlineAuthResult. A private routine
 * deciphers embedded text in two-character blocks using four static char keys.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class DdlGetRequest extends BaseRequest {
    private static char keyE = 0x32fc;
    private static char keyA = 0xc2f1;
    private static int stateIndex = 0;
    private static char keyB = 0x7397;
    private static char keyD = 0x811b;
    private static int stateSeed = 1;

    public DdlGetRequest(String sid, DdlByteArray token, String tag) throws AbstractDdlException {
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, unscramble("").intern(), sid, token));
        // The body is set only after the base constructor has run.
        setBody(new byte[0]);
    }

    // Deciphers the input two characters at a time; the first result character holds the length.
    private static String unscramble(String scram) {
        char[] input = null;
        if (scram != null) {
            stateIndex = (stateSeed + 119) % 128;
            input = scram.toCharArray();
        }
        final char[] output = new char[input.length];
        char[] value = new char[2];
        for (int j = 0; j < input.length; j += 2) {
            stateSeed = (stateIndex + 1) % 128;
            value[0] = input[j];
            value[1] = input[j + 1];
            // Each pair is deciphered in place in value, with the keys passed in the order E, B,
            // D, A, and then copied to the same positions of output.
            TeaDecipher.teaDecrypt(value, keyE, keyB, keyD, keyA);
            output[j] = value[0];
            output[j + 1] = value[1];
        }
        return new String(output, 1, output[0]);
    }

    @Override
    public BaseResponse parseResponse(byte[] response, Map<String, List<String>> headers) throws AbstractDdlException {
        // The reply bytes and headers go through execute, and its result is wrapped before return.
        OnlineAuthResult oar = new OnlineAuthResult(execute(response, headers));

        stateIndex = (stateSeed + 39) % 128;
        return oar;
    }

}
