/*
 * Checked SDK exception that carries no message and no cause.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * Bluetooth is switched off.
 */
public final class BluetoothDisabledException extends AbstractDdlException {
    public BluetoothDisabledException() {
        super();
    }
}
