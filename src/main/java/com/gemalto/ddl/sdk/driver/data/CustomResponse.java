/*
 * Holds the status code, headers and body of a response in final fields. The getters return the
 * stored map and array themselves, not copies, so changes made through them are seen by every
 * holder.
 */
package com.gemalto.ddl.sdk.driver.data;

import java.util.List;
import java.util.Map;

/**
 * Response of a custom request: status code, headers and body.
 */
public class CustomResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    public CustomResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
