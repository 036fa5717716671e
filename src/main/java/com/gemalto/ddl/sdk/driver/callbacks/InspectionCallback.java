/*
 * Holder-side listener for an offline inspection. Status and error values arrive as plain ints,
 * marked by two source-only annotations that have no members and no runtime effect. Transfer
 * progress comes as done and total, and an authentication request brings an AuthenticationSignal
 * through which the application answers whether the user authenticated.
 */
package com.gemalto.ddl.sdk.driver.callbacks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives the events of an offline inspection on the holder side.
 */
public interface InspectionCallback {
    void onSuccess();

    void onStatusUpdate(@ConnectionStatus int status);

    void onError(@InspectionError int error);

    void onDataTransferProgress(int done, int total);

    void onAuthenticationRequired(AuthenticationSignal signal);

    /**
     * Connection status values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectionStatus {
    }

    /**
     * Inspection error codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface InspectionError {
    }

    /**
     * Answer of the application to an authentication request.
     */
    interface AuthenticationSignal {
        void authenticationResult(boolean authenticated);
    }
}
