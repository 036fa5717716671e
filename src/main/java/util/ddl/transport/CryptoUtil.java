/*
 * Keeps EC key pairs in a process-wide map keyed by alias and signs with them. getOrCreateKeyPair
 * must run for an alias before sign or buildResponse can use it. Those two look the pair up
 * through getKeyPair and otherwise fail with a CryptoException naming the alias. Pairs live only
 * in this static map, so a new process or deleteKey drops them, and the next getOrCreateKeyPair
 * makes a different pair. Map access is serialized on the class lock, while the signing itself
 * runs outside it.
 */
package util.ddl.transport;

import android.content.Context;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.jwk.Curve;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * EC P-256 key pairs kept by alias, and the digests and ES256 signatures made with them.
 */
public final class CryptoUtil {

    /**
     * Shared by all callers and touched only inside the static synchronized methods, which all
     * lock the class.
     */
    private static final Map<String, KeyPair> keyPairs = new HashMap<>();

    private CryptoUtil() {
    }

    /**
     * Returns the key pair kept under the alias, creating it on first use.
     */
    public static synchronized KeyPair getOrCreateKeyPair(Context context, String alias) throws CryptoException {
        KeyPair keyPair = keyPairs.get(alias);
        if (keyPair == null) {
            try {
                // Generation runs under the class lock, so two threads asking for the same new
                // alias end up with the same pair.
                keyPair = EcKeys.newKeyPair();
            } catch (GeneralSecurityException e) {
                throw new CryptoException(e);
            }
            keyPairs.put(alias, keyPair);
        }
        return keyPair;
    }

    /**
     * Removing an unknown alias does nothing; after removal, sign and buildResponse fail for this
     * alias until a new pair is made.
     */
    public static synchronized void deleteKey(String alias) {
        keyPairs.remove(alias);
    }

    public static byte[] computeDigest(String alias, byte[] input) throws CryptoException {
        try {
            // Always returns the 32-byte SHA-256 of input; an empty array still gives a 32-byte
            // digest.
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Signs the JWS object (ES256) with the private key kept under the alias.
     */
    public static void sign(String alias, JWSObject jwsObject) throws CryptoException {
        try {
            // The P-256 private key signs the JWS header and payload; a missing alias throws
            // CryptoException before any signing starts.
            jwsObject.sign(new ECDSASigner(getKeyPair(alias).getPrivate(), Curve.P_256));
        } catch (JOSEException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Signs the data read by the inspector with the private key kept under the device id.
     */
    public static byte[] buildResponse(String deviceId, byte[] readData) throws AbstractDdlException, CryptoException {
        try {
            // The JCA produces a DER-encoded ECDSA signature over SHA-256 of readData, not the
            // fixed 64-byte form that JWS ES256 uses in sign.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(getKeyPair(deviceId).getPrivate());
            signature.update(readData);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Unlike getOrCreateKeyPair, this never creates a pair; the exception message is the alias
     * itself.
     */
    private static synchronized KeyPair getKeyPair(String alias) throws CryptoException {
        KeyPair keyPair = keyPairs.get(alias);
        if (keyPair == null) {
            throw new CryptoException(alias);
        }
        return keyPair;
    }

    /**
     * Carries either a missing alias as its message or a provider failure as its cause.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String message) {
            super(message);
        }

        public CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
