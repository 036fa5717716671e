/*
 * Copies status, headers and body from a raw response into the base response, then throws
 * ErrorResponseStatusException with the status and the base error message when isValidStatus
 * rejects that status.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

public class CheckedResponse extends BaseResponse {

    public CheckedResponse(@NonNull RawResponse rawResponse) throws AbstractDdlException {
        super(rawResponse.getStatusCode(), rawResponse.getHeaders(), rawResponse.getBody());
        if (!isValidStatus(getStatusCode())) {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }
}
