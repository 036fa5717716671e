/*
 * Final checked SDK exception carrying only a message, for a QR code whose payload is not
 * supported.
 */
package com.gemalto.ddl.sdk.driver.exceptions;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * The QR code does not hold a supported payload.
 */
public final class UnsupportedQrCodeException extends AbstractDdlException {
    public UnsupportedQrCodeException(String message) {
        super(message);
    }
}
