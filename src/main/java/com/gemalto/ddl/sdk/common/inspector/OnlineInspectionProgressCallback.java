/*
 * Callback for an online inspection: the result as a JSONObject on success, or a reason string on
 * failure.
 */
package com.gemalto.ddl.sdk.common.inspector;

import org.json.JSONObject;

/**
 * Receives the result of an online inspection.
 */
public interface OnlineInspectionProgressCallback {
    void onSuccess(JSONObject result);

    void onFailure(String reason);
}
