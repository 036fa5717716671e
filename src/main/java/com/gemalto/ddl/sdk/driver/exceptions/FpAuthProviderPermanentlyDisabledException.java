/*
 * Final checked SDK exception carrying only a message, for a fingerprint provider that can no
 * longer be used because its key was invalidated.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The fingerprint key was invalidated and the fingerprint provider can no longer be used.
 */
public final class FpAuthProviderPermanentlyDisabledException extends AbstractDdlException {
    public FpAuthProviderPermanentlyDisabledException(String message) {
        super(message);
    }
}
