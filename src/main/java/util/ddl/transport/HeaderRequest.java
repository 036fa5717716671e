/*
 * Passes a request through without changing it. encode merges the given headers into this
 * request's header map and returns the body as is. exchange wraps the headers and body in a
 * RawResponse with status 200.
 */
package util.ddl.transport;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * The plain, unencrypted step of a request: the default headers go out as HTTP headers and the
 * body is sent as it is.
 */
public class HeaderRequest extends AbstractRequest {

    private final String code;
    private final String tag;

    public HeaderRequest(String code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    @Override
    public byte[] encode(Map<String, List<String>> headers, byte[] body) {
        // putAll keeps headers already present and replaces the list of any key that repeats.
        getHeaders().putAll(headers);
        return body;
    }

    @Override
    public RawResponse exchange(Map<String, List<String>> headers, byte[] body) {
        // The transport passes only HTTP 200 on to the steps.
        return new RawResponse(HttpURLConnection.HTTP_OK, headers, body);
    }
}
