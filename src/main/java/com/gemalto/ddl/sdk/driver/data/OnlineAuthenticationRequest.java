/*
 * Online authentication request exposing the request id, the document type and the name of the
 * service provider.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * A request of a service provider to authenticate the holder online.
 */
public interface OnlineAuthenticationRequest {
    String getAuthenticationRequestId();

    String getDocumentType();

    String getServiceProviderName();
}
