/*
 * Wraps a BaseResponse as a driver error-status exception, passing up its status code and message
 * and keeping the response.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

public class ErrorStatusException extends ErrorResponseStatusException {
    private final BaseResponse response;

    public ErrorStatusException(BaseResponse r) {
        super(r.getStatusCode(), r.getErrorMessage());
        response = r;
    }
}
