/*
 * Describes one outgoing call as a path, a result code, a method and an ordered chain of
 * AbstractRequest steps that wrap and unwrap its payload. On the way out, getBody copies the
 * stored body and passes it through the steps from first to last with encode, merging each step's
 * headers into this request's header map. On the way in, execute runs the response through the
 * same steps from last to first with exchange. Subclasses supply parseResponse to turn the final
 * bytes and headers into a BaseResponse.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseRequest {
    private static int stateA = 0;
    private static int stateB = 1;
    private final String path;
    /**
     * Order matters: getBody walks the steps forward and execute walks them backward, so the last
     * step applied on the way out is the first one undone on the way in.
     */
    private final AbstractRequest[] steps;
    private final DdlReqMethod method;
    private final Map<String, List<String>> headers = new HashMap<>();
    /**
     * Handed to every step's encode call; getHeaders returns only the other map.
     */
    private final Map<String, List<String>> defaultHeaders = new HashMap<>();
    private final int code;
    private byte[] body;

    /**
     * Subclasses can reach only this constructor, so every instance uses DdlReqMethod.POST.
     */
    protected BaseRequest(final int code, final String path, final AbstractRequest... steps) {
        this(code, path, DdlReqMethod.POST, steps);
    }

    private BaseRequest(final int code, final String path, final DdlReqMethod method, final AbstractRequest... steps) {
        this.code = code;
        this.path = path;
        this.method = method;
        this.steps = steps;
    }

    public String getPath() {
        stateB = (stateA + 47) % 128;
        String str = path;
        stateB = (stateA + 33) % 128;
        return str;
    }

    public RawResponse execute(final byte[] responseBody, final Map<String, List<String>> responseHeaders) throws AbstractDdlException {
        // Copies the input so the steps never write into the caller's array; a null responseBody
        // throws here.
        final byte[] clone = responseBody.clone();
        RawResponse rawResponse = null;
        // Starts at the last step, and with no steps the loop never runs and null is returned. The
        // first step reached gets the caller's headers and the copied bytes, and each later one
        // gets the previous RawResponse's headers and body.
        int i = steps.length - 1;
        while (i >= 0) {
            final int next = stateA + 13;
            stateB = next % 128;
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            if (rawResponse == null) {
                rawResponse = steps[i].exchange(responseHeaders, clone);
            } else {
                rawResponse = steps[i].exchange(rawResponse.getHeaders(), rawResponse.getBody());
            }
            --i;
            stateB = (stateA + 105) % 128;
        }
        return rawResponse;
    }

    public void addHeader(final String key, final List<String> value) {
        stateB = (stateA + 41) % 128;
        // A second call with the same key replaces the earlier list rather than adding to it.
        headers.put(key, value);
        stateA = (stateB + 121) % 128;
    }

    public void addDefaultHeader(final String key, final List<String> value) {
        stateB = (stateA + 11) % 128;
        defaultHeaders.put(key, value);
        final int next = stateA + 87;
        stateB = next % 128;
        if (next % 2 == 0) {
            int quotient = 75 / 0;
        }
    }

    public Map<String, List<String>> getHeaders() {
        stateA = (stateB + 39) % 128;
        // Returns the live map, not a copy, so callers see headers that getBody merges in later
        // and can change them.
        final Map<String, List<String>> result = headers;
        final int next = stateA + 53;
        stateB = next % 128;
        if (next % 2 == 0) {
            int quotient = 73 / 0;
        }
        return result;
    }

    public void setBody(final byte[] body) {
        stateB = (stateA + 99) % 128;
        this.body = body;
        stateA = (stateB + 89) % 128;
    }

    public byte[] getBody() throws AbstractDdlException {
        final int next = stateA + 67;
        stateB = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        // With no body the steps are not run and their headers are not merged.
        if (body == null) {
            return null;
        }
        final int nextStart = stateB + 43;
        stateA = nextStart % 128;
        byte[] clone = body.clone();
        final int start = nextStart % 2 != 0 ? 1 : 0;
        for (int i = start; i < steps.length; ++i) {
            final AbstractRequest abstractRequest = steps[i];
            clone = abstractRequest.encode(defaultHeaders, clone);
            final Iterator iterator = abstractRequest.getHeaders().entrySet().iterator();
            while (iterator.hasNext()) {
                final int nextEntry = stateB + 85;
                stateA = nextEntry % 128;
                final Map.Entry entry = (Map.Entry) iterator.next();
                ((Map) headers).put(entry.getKey(), entry.getValue());
                if (nextEntry % 2 != 0) {
                    throw new NullPointerException();
                }
            }
        }
        return clone;
    }

    public int getCode() {
        final int next = stateB + 123;
        stateA = next % 128;
        final int code = this.code;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        final int nextCheck = stateB + 17;
        stateA = nextCheck % 128;
        if (nextCheck % 2 != 0) {
            int quotient = 81 / 0;
        }
        return code;
    }

    public DdlReqMethod getMethod() {
        final int next = stateB + 23;
        stateA = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return method;
    }

    /**
     * Each subclass turns the decoded response bytes and headers into its own BaseResponse.
     */
    public abstract BaseResponse parseResponse(final byte[] body, final Map<String, List<String>> headers) throws AbstractDdlException;
}
