/*
 * Common checked superclass of the SDK's exceptions. It passes the four standard Exception
 * constructors on to subclasses only, so callers can catch one type for every SDK failure.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * Checked base of every exception the SDK throws.
 */
public abstract class AbstractDdlException extends Exception {
    protected AbstractDdlException() {
        super();
    }

    protected AbstractDdlException(String message) {
        super(message);
    }

    protected AbstractDdlException(Throwable cause) {
        super(cause);
    }

    protected AbstractDdlException(String message, Throwable cause) {
        super(message, cause);
    }
}
