/*
 * Builds a request whose method, path, session id and reference go to DdlServices.sendRequest,
 * with the content type passed to the base, the payload as body and each metadata entry as a
 * default header; parseResponse returns the raw output of execute unchanged.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class PostRequest extends BaseRequest {

    /**
     * parseResponse rewrites cursor and seed, keeping both in 0..127, but neither value affects
     * the response it returns.
     */
    private static int cursor = 1;

    private static int seed;

    public PostRequest(String sessionId,
                       DdlByteArray reference,
                       DdlReqMethod method,
                       String contentType,
                       String resourcePath,
                       Map<String, List<String>> metadata,
                       byte[] payloadBytes) throws AbstractDdlException {

        super(99, contentType, DdlServices.sendRequest(method, resourcePath, sessionId, reference));

        setBody(payloadBytes);

        // A null metadata map is allowed and adds no default headers.
        if (metadata != null) {
            for (Map.Entry<String, List<String>> entry : metadata.entrySet()) {
                addDefaultHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public BaseResponse parseResponse(byte[] payload, Map<String, List<String>> options) throws AbstractDdlException {
        seed = (cursor + 43) % 128;
        RawResponse result = execute(payload, options);
        cursor = (seed + 67) % 128;
        return result;
    }
}
