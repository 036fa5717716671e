/*
 * Checked SDK exception with no message and no cause, built only by its no-argument constructor.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * The location service, needed for BLE scanning, is switched off.
 */
public final class LocationServiceDisabledException extends AbstractDdlException {
    public LocationServiceDisabledException() {
        super();
    }
}
