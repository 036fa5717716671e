/*
 * Holds a per-request header map and declares the two steps subclasses supply: encode turns
 * headers and a body into bytes, and exchange turns headers and reply bytes into a RawResponse.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractRequest {

	private static int cursorD;
	private static int cursorB;

	static {
		cursorD = 1;
		cursorB = 0;
	}

	private final Map<String, List<String>> headers = new HashMap<>();

	AbstractRequest() {
	}

	/**
	 * Returns the live map rather than a copy, so callers add headers to this request in place.
	 */
	public Map<String, List<String>> getHeaders() {
		cursorD = (cursorB + 21) % 128;
		cursorB = (cursorD + 95) % 128;
		return headers;
	}

	public abstract byte[] encode(Map<String, List<String>> headers, byte[] body) throws AbstractDdlException;

	public abstract RawResponse exchange(Map<String, List<String>> headers, byte[] body) throws AbstractDdlException;
}
