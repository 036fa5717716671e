/*
 * Final checked SDK exception for a server timeout, always built from both a message and the
 * underlying cause.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The connection to the server timed out.
 */
public final class ServerConnectionTimedOutException extends AbstractDdlException {
    public ServerConnectionTimedOutException(String message, Throwable cause) {
        super(message, cause);
    }
}
