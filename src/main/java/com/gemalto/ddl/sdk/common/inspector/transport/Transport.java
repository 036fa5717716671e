/*
 * Verifier's view of a channel to the holder device. ECDH keys are exchanged by one write and one
 * read, then a challenge is written, and the data arrives as a size followed by the bytes.
 * Progress and connection state are reported through the two nested callbacks, and every data call
 * may throw IOException.
 */
package com.gemalto.ddl.sdk.common.inspector.transport;

import java.io.IOException;

/**
 * Data channel from the verifier to the holder device.
 */
public interface Transport {
    void writeEcdhKey(byte[] key) throws IOException;

    byte[] readEcdhKey() throws IOException;

    void writeChallenge(byte[] challenge) throws IOException;

    int getDataSize() throws IOException;

    byte[] getData(ProgressCallback callback) throws IOException;

    /**
     * Receives changes of the connection state.
     */
    interface ConnectionStateCallback {
        void onConnectionStateChange(int state);
    }

    /**
     * Receives the progress of a transfer.
     */
    interface ProgressCallback {
        void onProgress(int current, int total);
    }
}
