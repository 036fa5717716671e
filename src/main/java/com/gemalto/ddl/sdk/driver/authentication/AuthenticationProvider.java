package com.gemalto.ddl.sdk.driver.authentication;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

/**
 * A way for the user to unlock the stored data.
 */
public interface AuthenticationProvider {
    /**
     * Removes what this provider has stored.
     */
    void reset() throws DataStorageException;
}
