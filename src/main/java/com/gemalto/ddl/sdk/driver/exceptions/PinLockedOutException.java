/*
 * Checked SDK exception that carries no message, only the lock-out time left. That time is fixed
 * at construction and read through getRemainingLockoutTime, so the value does not count down after
 * the exception is thrown.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * Too many wrong PINs were entered; PIN entry is locked for a while.
 */
public final class PinLockedOutException extends AbstractDdlException {
    private final long remainingLockoutTime;

    public PinLockedOutException(long remainingLockoutTime) {
        super();
        this.remainingLockoutTime = remainingLockoutTime;
    }

    /**
     * @return the time in milliseconds until a PIN may be entered again
     */
    public long getRemainingLockoutTime() {
        return remainingLockoutTime;
    }
}
