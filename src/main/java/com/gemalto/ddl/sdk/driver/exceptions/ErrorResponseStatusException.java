/*
 * Checked SDK exception that pairs a message with the status code the server returned. Unlike most
 * SDK exceptions it is not final, so subclasses keep the code.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The server answered with a status code other than success.
 */
public class ErrorResponseStatusException extends AbstractDdlException {
    private final int statusCode;

    public ErrorResponseStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
