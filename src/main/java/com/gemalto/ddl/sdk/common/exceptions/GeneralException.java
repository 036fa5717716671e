/*
 * Final SDK exception for failures that have no more specific type; it can be built from a
 * message, a cause, or both.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * Generic failure of an SDK operation.
 */
public final class GeneralException extends AbstractDdlException {
    public GeneralException(String message) {
        super(message);
    }

    public GeneralException(Throwable cause) {
        super(cause);
    }

    public GeneralException(String message, Throwable cause) {
        super(message, cause);
    }
}
