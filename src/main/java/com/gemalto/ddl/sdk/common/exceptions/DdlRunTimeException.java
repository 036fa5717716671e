/*
 * Unchecked SDK failure whose only constructor takes both a message and a cause.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * Unchecked failure of an SDK operation.
 */
public class DdlRunTimeException extends RuntimeException {
    public DdlRunTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
