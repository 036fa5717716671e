/*
 * Checked SDK exception with neither message nor cause, built only by its no-argument constructor.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * The device has no usable Bluetooth LE support.
 */
public final class BluetoothNotSupportedException extends AbstractDdlException {
    public BluetoothNotSupportedException() {
        super();
    }
}
