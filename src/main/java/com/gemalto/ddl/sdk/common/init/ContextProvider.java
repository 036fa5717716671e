/*
 * Single-method source of the Android Context that the SDK works with.
 */
package com.gemalto.ddl.sdk.common.init;

import android.content.Context;

/**
 * Supplies the Android context to the SDK.
 */
public interface ContextProvider {
    Context getContext();
}
