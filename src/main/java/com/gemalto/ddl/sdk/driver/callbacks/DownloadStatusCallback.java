/*
 * Callback that receives each status change of a wallet download as an int.
 */
package com.gemalto.ddl.sdk.driver.callbacks;

/**
 * Receives the progress of a wallet download.
 */
public interface DownloadStatusCallback {
    void onStatusUpdate(int status);
}
