/*
 * Final checked SDK exception carrying only a message, for a key whose required authentication can
 * no longer be performed.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The authentication needed for the key can no longer be performed.
 */
public final class AuthenticationPermanentlyDisabledException extends AbstractDdlException {
    public AuthenticationPermanentlyDisabledException(String message) {
        super(message);
    }
}
