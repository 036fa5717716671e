/*
 * Header of a server message: the content type, either TEXT or BINARY, and whether a read receipt
 * should be sent.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * Header of a message received from the wallet server.
 */
public interface DWMessageHeader {
    ContentType getContentType();

    boolean shouldSendReadReceipt();

    /**
     * Kind of the message content.
     */
    enum ContentType {
        TEXT,
        BINARY
    }
}
