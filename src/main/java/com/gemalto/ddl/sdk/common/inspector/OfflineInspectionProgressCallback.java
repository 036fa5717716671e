/*
 * Callback for an offline inspection that reports progress as done and total counts and ends with
 * either success or error.
 */
package com.gemalto.ddl.sdk.common.inspector;

/**
 * Receives the progress of an offline inspection.
 */
public interface OfflineInspectionProgressCallback {
    void onError();

    void onSuccess();

    void onProgress(int done, int total);
}
