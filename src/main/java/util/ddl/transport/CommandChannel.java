/*
 * Abstraction of a two-way channel that sends and receives SDK byte arrays and also acts as an
 * authentication provider, reporting failures as AbstractDdlException.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProvider;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

public interface CommandChannel extends AuthenticationProvider {
	public abstract void send(DdlByteArray data) throws AbstractDdlException;

	public abstract DdlByteArray receive() throws AbstractDdlException;
}
