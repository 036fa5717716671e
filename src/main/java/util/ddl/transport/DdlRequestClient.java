package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.CustomResponse;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

/**
 * One entry point sends without a session. The other wraps the same acquire, wipe and release
 * cycle used by DdlMessageClient.
 */
public class DdlRequestClient {

    /**
     * Sends a request and wraps the reply in a CustomResponse.
     *
     * @param method
     *            request method
     * @param url
     *            target url
     * @param headers
     *            header list
     * @param body
     *            request body
     * @return CustomResponse
     * @throws AbstractDdlException
     */
    public CustomResponse sendRequest(DdlReqMethod method, String url,
                                      Map<String, List<String>> headers, byte[] body)
            throws AbstractDdlException {

        // No session is taken here, so no device id or key travels with the request and nothing
        // needs wiping.
        RawResponse resp = DdlServices.fetchClient().create(
                new MethodRequest(method, url, headers, body));
        // Status code, headers and body are passed into CustomResponse unchanged.
        CustomResponse customResponse = new CustomResponse(
                resp.getStatusCode(), resp.getHeaders(), resp.getBody());
        return customResponse;
    }

    /**
     * Sends a request using the current session's id and key and wraps
     * the reply in a CustomResponse.
     *
     * @param method
     *            request method
     * @param url
     *            target url
     * @param contentType
     *            content type
     * @param headers
     *            header list
     * @param body
     *            request body
     * @return CustomResponse
     * @throws AbstractDdlException
     */
    public CustomResponse sendRequestWithSession(DdlReqMethod method,
            String url, String contentType, Map<String, List<String>> headers,
            byte[] body) throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        CustomResponse customResponse;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            // The id is read before the keys here. Both reads happen while the session is held
            // after acquire.
            String did = session.getSessionId();
            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            dkey = keys.get(CardSession.DataTag.A.key());
            RawResponse resp = DdlServices.fetchClient().create(
                    new PostRequest(did, dkey, method, url,
                            contentType, headers, body));
            customResponse = new CustomResponse(
                    resp.getStatusCode(), resp.getHeaders(),
                    resp.getBody());
        } finally {
            // Cleanup runs whether or not execute throws: wipe first, then release.
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
        // Only assigned once execute returns. Exceptions reach the caller after cleanup.
        return customResponse;
    }
}
