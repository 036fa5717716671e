/*
 * Callback pair for an NFC engagement read: the payload bytes on success, or a reason on failure.
 */
package com.gemalto.ddl.sdk.common.callbacks;

/**
 * Receives the result of an NFC engagement read.
 */
public interface NfcReaderEngagementCallback {
    void onProcessEngagement(byte[] payload);

    void onFailed(String reason);
}
