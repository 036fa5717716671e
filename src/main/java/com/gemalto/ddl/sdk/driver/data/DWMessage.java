/*
 * Server message made of raw content bytes plus a header describing them.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * A message received from the wallet server.
 */
public interface DWMessage {
    byte[] getContent();

    DWMessageHeader getMessageHeader();
}
