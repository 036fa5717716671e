/*
 * A response that keeps status, headers and body exactly as given, without parsing or any status
 * check.
 */
package util.ddl.transport;

import java.util.List;
import java.util.Map;

public class RawResponse extends BaseResponse {

    public RawResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        super(statusCode, headers, body);
    }
}
