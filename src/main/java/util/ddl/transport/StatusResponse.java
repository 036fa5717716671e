package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

/**
 * Response class which is used for requests those contain only status code.
 */
public class StatusResponse extends BaseResponse {

    /**
     * Constructor.
     *
     * @param rawResp raw response
     * @throws AbstractDdlException if the status code is not valid
     */
    public StatusResponse(@NonNull RawResponse rawResp) throws AbstractDdlException {
        super(rawResp.getStatusCode(), rawResp.getHeaders(), rawResp.getBody());
        if (!isValidStatus(getStatusCode())) {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }
}
