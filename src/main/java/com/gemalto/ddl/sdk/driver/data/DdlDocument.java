package com.gemalto.ddl.sdk.driver.data;

/**
 * A document stored in a wallet.
 */
public interface DdlDocument {
}
