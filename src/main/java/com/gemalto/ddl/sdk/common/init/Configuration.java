package com.gemalto.ddl.sdk.common.init;

/**
 * Configuration values of the SDK.
 */
public interface Configuration {
    <T> T get(String key);
}
