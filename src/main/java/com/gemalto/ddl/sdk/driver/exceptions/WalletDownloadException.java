/*
 * Final checked SDK exception carrying only a message, for a wallet that failed to download or be
 * stored.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * Downloading or storing a wallet failed.
 */
public final class WalletDownloadException extends AbstractDdlException {
    public WalletDownloadException(String message) {
        super(message);
    }
}
