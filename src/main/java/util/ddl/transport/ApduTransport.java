/*
 * Sends one command as bytes and returns the response bytes, throwing IOException when the
 * exchange fails.
 */
package util.ddl.transport;

import java.io.IOException;

public interface ApduTransport {

	byte[] exchange(byte[] command) throws IOException;

}
