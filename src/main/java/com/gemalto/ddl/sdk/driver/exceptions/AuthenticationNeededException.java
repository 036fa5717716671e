/*
 * Final checked SDK exception carrying only a message, for a key that still needs user
 * authentication.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The user must authenticate before the key can be used.
 */
public final class AuthenticationNeededException extends AbstractDdlException {
    public AuthenticationNeededException(String message) {
        super(message);
    }
}
