/*
 * Final checked SDK exception for an unreachable server. It always wraps a cause, optionally
 * together with a message.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The server could not be reached.
 */
public final class NoServerConnectionException extends AbstractDdlException {
    public NoServerConnectionException(Throwable cause) {
        super(cause);
    }

    public NoServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
