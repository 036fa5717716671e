package util.ddl.transport;

import java.io.IOException;

public interface Transport2 {

	byte[] exchange(byte[] command) throws IOException;

}
