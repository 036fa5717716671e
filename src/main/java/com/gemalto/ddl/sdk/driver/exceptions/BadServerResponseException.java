/*
 * Final checked SDK exception for an unusable server response. It can be built from a message, a
 * cause, or both, so a parsing failure can be wrapped with context.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The server answered with a response that cannot be used.
 */
public final class BadServerResponseException extends AbstractDdlException {
    public BadServerResponseException(String message) {
        super(message);
    }

    public BadServerResponseException(Throwable cause) {
        super(cause);
    }

    public BadServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
