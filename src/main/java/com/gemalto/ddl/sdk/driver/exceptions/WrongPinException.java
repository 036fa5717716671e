/*
 * Checked SDK exception that carries no message, only the number of attempts left. That number is
 * fixed at construction, so it reflects the counter as it stood when the wrong PIN was rejected.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The PIN entered was wrong.
 */
public final class WrongPinException extends AbstractDdlException {
    private final int remainingAttempts;

    public WrongPinException(int remainingAttempts) {
        super();
        this.remainingAttempts = remainingAttempts;
    }

    /**
     * @return the attempts left before lock-out, or -1 when there is no limit
     */
    public int getRemainingAttempts() {
        return remainingAttempts;
    }
}
