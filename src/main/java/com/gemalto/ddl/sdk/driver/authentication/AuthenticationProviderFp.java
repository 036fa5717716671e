/*
 * Fingerprint authentication provider. isHardwareSupported tells whether a scan can be made at
 * all, and startFingerprintScan delivers the outcome through the four Callback methods: error and
 * help each come with a code and a message, while failure and success carry nothing.
 * cancelFingerprintScan stops a running scan. reset is inherited from AuthenticationProvider.
 */
package com.gemalto.ddl.sdk.driver.authentication;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;

/**
 * Authentication by fingerprint.
 */
public interface AuthenticationProviderFp extends AuthenticationProvider {
    boolean isHardwareSupported();

    /**
     * Starts a fingerprint scan whose result goes to the callback.
     */
    void startFingerprintScan(Callback callback) throws AbstractDdlException;

    void cancelFingerprintScan();

    /**
     * Protects with the fingerprint the secret read from another provider.
     */
    void register(AuthenticationProvider provider) throws AbstractDdlException;

    /**
     * Receives the result of a fingerprint scan.
     */
    interface Callback {
        void onAuthenticationError(int errorCode, String errorMessage);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, String helpMessage);

        void onAuthenticationSucceeded();
    }
}
