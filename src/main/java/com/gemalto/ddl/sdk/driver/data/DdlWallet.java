/*
 * Read-only identity of a downloaded wallet: its UUID, version and description strings.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * A wallet downloaded from the issuing server.
 */
public interface DdlWallet {
    String getUuid();

    String getVersion();

    String getDescription();
}
