package com.gemalto.ddl.sdk.driver.data;

/**
 * A request to inspect a document online.
 */
public interface OnlineInspectionRequest {
}
