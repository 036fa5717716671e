/*
 * Verifier-side inspection session. loadData reports its progress through a callback, and getDgs
 * returns byte arrays in a SparseArray keyed by int. validateData checks the data against a list
 * of certificates and can throw IOException, validateSignature checks it against one public key,
 * and close ends the session.
 */
package com.gemalto.ddl.sdk.common.inspector;

import android.util.SparseArray;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * An offline inspection on the verifier side.
 */
public interface OfflineInspectionSession {
    void close();

    OfflineConnectionParameters getConnectionParameters();

    SparseArray<byte[]> getDgs();

    void loadData(OfflineInspectionProgressCallback callback);

    boolean validateData(List<X509Certificate> certificates) throws IOException;

    boolean validateSignature(PublicKey key);
}
