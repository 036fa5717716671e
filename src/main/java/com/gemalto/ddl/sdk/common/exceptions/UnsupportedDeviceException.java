/*
 * Final SDK exception for a missing device feature, built from either a message or a cause.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * The device lacks a feature that the operation needs.
 */
public final class UnsupportedDeviceException extends AbstractDdlException {
    public UnsupportedDeviceException(String message) {
        super(message);
    }

    public UnsupportedDeviceException(Throwable cause) {
        super(cause);
    }
}
