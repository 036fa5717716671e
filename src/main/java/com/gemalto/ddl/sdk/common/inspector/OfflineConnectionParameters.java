/*
 * Read-only view of offline connection parameters. It gives the ECDH public key both as a key
 * object and as hex, the named parameters as a map or by type, the scope, and two string
 * encodings.
 */
package com.gemalto.ddl.sdk.common.inspector;

import java.security.interfaces.ECPublicKey;
import java.util.Map;

/**
 * Parameters of an offline connection.
 */
public interface OfflineConnectionParameters {
    ECPublicKey getEcdhPublicKey();

    String getEcdhPublicKeyHex();

    String getNamedParameter(String type);

    Map<String, String> getNamedParameters();

    String getScope();

    String toDdlString();

    String toIsoString();
}
