/*
 * Final checked SDK exception for failures of secure storage. It can be built with nothing, with a
 * message, or with a cause, such as an underlying I/O or key error.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * Reading or writing the secure storage failed.
 */
public final class DataStorageException extends AbstractDdlException {
    public DataStorageException() {
        super();
    }

    public DataStorageException(String message) {
        super(message);
    }

    public DataStorageException(Throwable cause) {
        super(cause);
    }
}
