/*
 * Creates a response for a request, with the BaseResponse subtype chosen by the caller.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

public interface ResponseFactory {
    <T extends BaseResponse> T create(BaseRequest request) throws AbstractDdlException;
}
