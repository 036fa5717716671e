/*
 * Runs the verifier's side of an offline inspection. The constructor fixes the transport, scope, a
 * copy of the salt and the holder's public key, and creates a fresh key pair. loadData stores the
 * callback and posts a HandshakeTask to a new HandlerThread, and that task reaches this object's
 * private state through the package-private static accessors. The data groups land in dgs keyed by
 * tag, where validateData and validateSignature read them, and close wipes the secrets and clears
 * the map.
 */
package util.ddl.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.SparseArray;

import com.gemalto.ddl.sdk.common.inspector.transport.BleCentralTransport;
import com.gemalto.ddl.sdk.common.inspector.transport.Transport;

import org.spongycastle.cms.CMSException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The verifier's offline session over a {@link Transport}: key agreement, challenge, reading and
 * checking the data groups. {@link HandshakeTask} runs the exchange on the worker thread.
 */
public class SecureChannel {

    // Data group that holds the document security object
    private static final int SECURITY_OBJECT_TAG = 0x7F16;
    // Entry that holds the holder device's signature of the challenge
    private static final int SIGNATURE_TAG = 0x8F01;

    private static final String logTag = SecureChannel.class.getSimpleName();
    // Cipher parameter of the challenge and data encryption; its value is not part of this source
    private static final byte[] cipherParameter = new byte[]{};

    private final Transport transport;
    private final String scope;
    private final byte[] salt;
    private final String serviceName;
    private final KeyAgreement keyAgreement;
    /**
     * Keyed by data-group tag, such as SECURITY_OBJECT_TAG and SIGNATURE_TAG. getDgs and dgsOf
     * hand out this same instance, so holders see later additions and the clear made by close.
     */
    private final SparseArray<byte[]> dgs = new SparseArray<>();
    /**
     * Stays null until setNonce runs, and while it is null validateSignature returns false.
     */
    private byte[] nonce;
    private LoadCallback callback;
    /**
     * Replaced by a new thread on every loadData call, and exposed through workerOf.
     */
    private HandlerThread worker;

    public SecureChannel(Transport transport, String scope, byte[] salt, ECPublicKey peerPublicKey, String serviceName) {
        this.transport = transport;
        this.scope = scope;
        // The salt is cloned, so later writes to the caller's array do not change the derived
        // secret; a null salt becomes an empty one.
        this.salt = salt != null ? salt.clone() : new byte[0];
        this.serviceName = serviceName;
        this.keyAgreement = new KeyAgreement();
        this.keyAgreement.setPeerPublicKey(peerPublicKey);
    }

    /**
     * Disconnects the transport and forgets the loaded data.
     */
    public void close() {
        // Only a BleCentralTransport is disconnected. If disconnecting fails, the error is logged
        // and the secrets are still wiped and the map still cleared.
        if (transport instanceof BleCentralTransport) {
            try {
                ((BleCentralTransport) transport).disconnect();
            } catch (IOException e) {
                Logger.warnErrorLog(logTag, e.getClass().getSimpleName(), e);
            }
        }
        cleanup();
        synchronized (dgs) {
            dgs.clear();
        }
    }

    public ConnectionSettings getConnectionSettings() {
        return new ConnectionSettings();
    }

    public SparseArray<byte[]> getDgs() {
        return dgs;
    }

    /**
     * Runs the exchange on a worker thread; the callback hears of the progress and the result.
     */
    public void loadData(LoadCallback callback) {
        // Handler.post only queues the task, so this method returns before the exchange runs; each
        // call overwrites callback and worker.
        this.callback = callback;
        worker = new HandlerThread(logTag);
        worker.start();
        new Handler(worker.getLooper()).post(new HandshakeTask(this));
    }

    /**
     * Checks the document security object against the trusted certificates and the loaded data groups.
     */
    public boolean validateData(List<X509Certificate> trustedCertificates) throws IOException {
        // With no security object loaded, for example before loading finished, the result is false
        // rather than an exception.
        byte[] securityObject = dgs.get(SECURITY_OBJECT_TAG);
        if (securityObject == null) {
            return false;
        }
        SodVerifier verifier;
        try {
            verifier = new SodVerifier(securityObject);
        } catch (CMSException e) {
            throw new IOException(e);
        }
        // Both checks must pass, and because && stops early, the hashes are only checked once the
        // signer certificate verifies.
        return verifier.verifySignerCertificate(trustedCertificates) && verifier.verifyDataGroupHashes(dgs);
    }

    /**
     * Checks the holder device's signature of the challenge.
     */
    public boolean validateSignature(PublicKey publicKey) {
        byte[] signature = dgs.get(SIGNATURE_TAG);
        // Both the signature entry and the nonce are required, and a GeneralSecurityException
        // during verification counts as an invalid signature.
        if (signature == null || nonce == null) {
            return false;
        }
        try {
            return SignatureUtil.verify(publicKey, nonce, signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private void cleanup() {
        // Only the nonce and the hashed shared secret are wiped; the key pair and the peer key
        // remain.
        DdlCodec.wipeAll(nonce);
        keyAgreement.clearSecret();
    }

    /**
     * These static accessors let HandshakeTask, in the same package, read and set the channel's
     * private state. setNonce keeps the given array itself, not a copy.
     */
    static void setNonce(SecureChannel channel, byte[] nonce) {
        channel.nonce = nonce;
    }

    static SparseArray<byte[]> dgsOf(SecureChannel channel) {
        return channel.dgs;
    }

    static Transport transportOf(SecureChannel channel) {
        return channel.transport;
    }

    static KeyAgreement keyAgreementOf(SecureChannel channel) {
        return channel.keyAgreement;
    }

    static LoadCallback callbackOf(SecureChannel channel) {
        return channel.callback;
    }

    static byte[] saltOf(SecureChannel channel) {
        return channel.salt;
    }

    static byte[] getCipherParameter() {
        return cipherParameter;
    }

    static byte[] nonceOf(SecureChannel channel) {
        return channel.nonce;
    }

    static String getLogTag() {
        return logTag;
    }

    static void wipeSecrets(SecureChannel channel) {
        channel.cleanup();
    }

    static HandlerThread workerOf(SecureChannel channel) {
        return channel.worker;
    }

    /**
     * Receives the progress and the result of {@link #loadData(LoadCallback)}.
     */
    public interface LoadCallback {
        void onError();

        void onSuccess();

        void onProgress(int done, int total);
    }

    /**
     * Ephemeral elliptic curve (secp256r1) key agreement with the holder device.
     */
    static final class KeyAgreement {

        private final KeyPair keyPair;
        private ECPublicKey peerPublicKey;
        private byte[] sharedSecret;

        /**
         * Every channel gets its own new key pair; if creating it fails, the SecureChannel
         * constructor throws an IllegalStateException.
         */
        KeyAgreement() {
            try {
                keyPair = EcKeys.newKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        ECPublicKey getPublicKey() {
            return (ECPublicKey) keyPair.getPublic();
        }

        /**
         * Mode 0 gives the X.509 encoding; any other mode 0x04 followed by X and Y, 32 bytes each.
         */
        byte[] encodePublicKey(int mode) {
            ECPublicKey key = getPublicKey();
            if (mode == 0) {
                return key.getEncoded();
            }
            // The 65 bytes are a 0x04 byte followed by two 32-byte coordinates, which is the
            // uncompressed point form for a 256-bit curve.
            byte[] encoded = new byte[65];
            encoded[0] = 4;
            copyPadded(key.getW().getAffineX(), encoded, 1);
            copyPadded(key.getW().getAffineY(), encoded, 33);
            return encoded;
        }

        ECPublicKey getPeerPublicKey() {
            return peerPublicKey;
        }

        void setPeerPublicKey(ECPublicKey peerPublicKey) {
            this.peerPublicKey = peerPublicKey;
        }

        /**
         * ECDH secret with the peer key, hashed with SHA-256 together with the salt.
         */
        byte[] deriveSharedSecret(byte[] salt) throws GeneralSecurityException {
            // doPhase with true marks the single and final phase. The raw ECDH output is wiped
            // once it has been hashed, and the SHA-256 of the secret followed by the salt stays in
            // sharedSecret until clearSecret runs.
            javax.crypto.KeyAgreement agreement = javax.crypto.KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peerPublicKey, true);
            byte[] secret = agreement.generateSecret();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(secret);
            digest.update(salt);
            DdlCodec.wipeAll(secret);
            sharedSecret = digest.digest();
            return sharedSecret;
        }

        void clearSecret() {
            DdlCodec.wipeAll(sharedSecret);
        }

        private static void copyPadded(BigInteger value, byte[] target, int offset) {
            // toByteArray is big-endian two's complement, so it can be 33 bytes with a leading
            // sign byte or shorter than 32 bytes. Only the last 32 bytes or fewer are copied,
            // right-aligned into the zeroed target. For example, a 31-byte value leaves
            // target[offset] as 0, and a 33-byte value drops its sign byte.
            byte[] bytes = value.toByteArray();
            int length = Math.min(bytes.length, 32);
            System.arraycopy(bytes, bytes.length - length, target, offset + 32 - length, length);
        }
    }

    /**
     * The connection parameters the verifier offers to the holder device.
     */
    public class ConnectionSettings {

        public ECPublicKey getEcdhPublicKey() {
            return keyAgreement.getPublicKey();
        }

        public String getEcdhPublicKeyHex() {
            // Mode 1 is not 0, so this is always the 65-byte uncompressed form, written as hex.
            return HexCodec.toHexString(keyAgreement.encodePublicKey(1));
        }

        public String getNamedParameter(String type) {
            // Returns null when the transport does not name the parameter, which is always the
            // case for transports that are not BLE.
            return getNamedParameters().get(type);
        }

        /**
         * The parameters the transport names, for example the service data a BLE transport scans for.
         */
        public Map<String, String> getNamedParameters() {
            if (transport instanceof BleCentralTransport) {
                return ((BleCentralTransport) transport).getDeviceMetadata();
            }
            // This map is immutable and empty, so a caller cannot add entries to it.
            return Collections.emptyMap();
        }

        public String getScope() {
            return scope;
        }

        /**
         * The parameters as the text that QrPayloadBuilder reads back: names and values between
         * separators, the key in Base64 under the name that extractConnectionData looks for, then the named
         * parameters and the scope.
         */
        public String toDdlString() {
            // The text is the first decoded name, then the key in Base64 without line breaks, then
            // each parameter name and value, then the second decoded name and the scope. Every
            // item is preceded by separator except the first.
            String separator = QrPayloadBuilder.decodeText(null, null, 127, "").intern();
            StringBuilder text = new StringBuilder(QrPayloadBuilder.decodeText(null, null, 127, "").intern())
                    .append(separator).append(Base64.encodeToString(keyAgreement.encodePublicKey(1), Base64.NO_WRAP));
            // Entries come in the order of the map from getNamedParameters; an empty map adds
            // nothing between the key and the scope part.
            for (Map.Entry<String, String> parameter : getNamedParameters().entrySet()) {
                text.append(separator).append(parameter.getKey()).append(separator).append(parameter.getValue());
            }
            return text.append(separator).append(QrPayloadBuilder.decodeText(null, null, 127, "").intern())
                    .append(separator).append(scope).toString();
        }

        /**
         * The ISO encoding of these parameters is not part of this source.
         */
        public String toIsoString() {
            throw new UnsupportedOperationException();
        }
    }
}
