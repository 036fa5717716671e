/*
 * PIN authentication provider that combines the PIN with an attempt counter and a lock-out. setPin
 * keeps the PIN for the next operation, and register then stores another provider's secret under
 * that PIN. changePin replaces an old PIN with a new one, both given as DdlByteArray.
 * resetAttempts restarts the counter, and the two getters report how many attempts are left and
 * how long the lock-out lasts.
 */
package com.gemalto.ddl.sdk.driver.authentication;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

/**
 * Authentication by PIN.
 */
public interface AuthenticationProviderPin extends AuthenticationProvider {
    /**
     * Keeps the PIN that the next operation unlocks the store with.
     */
    void setPin(DdlByteArray pin);

    void changePin(DdlByteArray oldPin, DdlByteArray newPin) throws AbstractDdlException;

    /**
     * Stores, under the PIN set before, the secret read from another provider.
     */
    void register(AuthenticationProvider provider) throws AbstractDdlException;

    void resetAttempts();

    /**
     * @return the attempts left before lock-out, or -1 when there is no limit
     */
    int getRemainingAttempts();

    /**
     * @return the time in milliseconds until the lock-out ends, or -1 when there is none
     */
    long getRemainingLockoutTime();
}
