/*
 * Final checked SDK exception carrying only a message, for a device without a secure lock screen.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The device has no secure lock screen.
 */
public final class UnsecureLockScreenException extends AbstractDdlException {
    public UnsecureLockScreenException(String message) {
        super(message);
    }
}
