/*
 * Keeps a derived AES key for a store and uses it for deterministic key encryption, randomized
 * value encryption and HMAC checks. init must run before any other call: until then, and again
 * after reset or release, requireKey throws StoreException. The key array is the only shared
 * state, and release overwrites it in place before dropping it. CipherSession owns one engine and
 * calls it from its BaseStore hooks.
 */
package util.ddl.transport;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Value and key encryption of a store. init derives an AES key from the container's password with
 * PBKDF2 over the package name and the store key. Keys are encrypted with a zero IV, so the same
 * key always gives the same row key, and carry an HMAC tag, so that a row key written under another
 * password fails to decrypt; values get a random IV in front of the cipher text.
 */
final class CipherEngine {
    /**
     * KEY_BITS of 256 yields a 32-byte key. TAG_LENGTH matches the 32-byte HMAC-SHA256 output that
     * encryptKey appends and decryptKey strips.
     */
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;
    /**
     * One AES block, which is both the IV size and the prefix that decryptValue splits off.
     */
    private static final int IV_LENGTH = 16;
    private static final int TAG_LENGTH = 32;

    private String storeKey;
    private byte[] key;

    CipherEngine(String storeKey) {
        this.storeKey = storeKey;
    }

    void init(String storeKey, Container container) throws StoreException {
        this.storeKey = storeKey;
        // The container must be a Settings, or this cast throws ClassCastException.
        // CipherSession.attach checks the type before calling this method.
        byte[] password = ((Settings) container).getRawData();
        // The salt is the package-name salt bytes followed by the store key bytes in the platform
        // default charset, so each store key gets its own AES key from the same password.
        byte[] salt = ByteArrays.concat(PackageNameSource.getInstance().saltBytes(), storeKey.getBytes());
        try {
            this.key = KeyDerivation.deriveKey(password, salt, ITERATIONS, KEY_BITS);
        } catch (CryptoException e) {
            // Only the message of the CryptoException is kept, not the exception itself as a
            // cause.
            throw new StoreException(e.getMessage());
        }
    }

    byte[] encryptValue(byte[] value) throws StoreException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on every call means writing the same value twice gives different bytes. The
        // stored layout is 16 IV bytes followed by the cipher text.
        new SecureRandom().nextBytes(iv);
        try {
            return ByteArrays.concat(iv, AesCipher.encryptAll(requireKey(), value, iv));
        } catch (CryptoException e) {
            throw new StoreException(e.getMessage());
        }
    }

    byte[] decryptValue(byte[] wrapped) throws StoreException {
        // A key with no row reads as null.
        if (wrapped == null) {
            return null;
        }
        // A row of 16 bytes or fewer cannot hold an IV plus at least one cipher block, so it is
        // rejected before the split.
        if (wrapped.length <= IV_LENGTH) {
            throw new StoreException(null);
        }
        byte[] iv = new byte[IV_LENGTH];
        byte[] data = new byte[wrapped.length - IV_LENGTH];
        System.arraycopy(wrapped, 0, iv, 0, IV_LENGTH);
        System.arraycopy(wrapped, IV_LENGTH, data, 0, data.length);
        try {
            return AesCipher.decryptAll(requireKey(), data, iv);
        } catch (CryptoException e) {
            throw new StoreException(e.getMessage());
        }
    }

    byte[] encryptKey(byte[] block) throws StoreException {
        try {
            // The blank IV makes encryption deterministic, so encrypting the same key again gives
            // the same row key and lookups find it. The output is the cipher text followed by its
            // 32-byte HMAC.
            byte[] encrypted = AesCipher.encryptAll(requireKey(), block, AesCipher.blankIv());
            return ByteArrays.concat(encrypted, CryptoPrimitives.hmacSha256(key, encrypted));
        } catch (CryptoException e) {
            throw new StoreException(e.getMessage());
        }
    }

    byte[] decryptKey(byte[] block) throws StoreException {
        // For example, a 48-byte block splits into 16 bytes of cipher text and a 32-byte tag.
        // Math.max stops a block shorter than 32 bytes from giving copyOf a negative length, which
        // would throw NegativeArraySizeException; such a block leaves no cipher text and is
        // rejected just below.
        byte[] encrypted = Arrays.copyOf(block, Math.max(0, block.length - TAG_LENGTH));
        byte[] tag = Arrays.copyOfRange(block, encrypted.length, block.length);
        // The length test must come first, because hmacSha256 throws IllegalArgumentException on
        // empty data. MessageDigest.isEqual compares the whole tag without stopping at the first
        // mismatch.
        if (encrypted.length == 0 || !MessageDigest.isEqual(CryptoPrimitives.hmacSha256(requireKey(), encrypted), tag)) {
            // Written under another password
            throw new StoreException(null);
        }
        try {
            return AesCipher.decryptAll(key, encrypted, AesCipher.blankIv());
        } catch (CryptoException e) {
            throw new StoreException(e.getMessage());
        }
    }

    /**
     * True when signature is the HMAC-SHA256 of data under the store's key.
     */
    boolean verify(byte[] data, byte[] signature, KeyMaterial scope) throws StoreException {
        // hmacSha256 rejects empty data with IllegalArgumentException, which is why
        // CipherSession.verify rejects empty input first and throws StoreException instead.
        byte[] expected = CryptoPrimitives.hmacSha256(requireKey(), data);
        return MessageDigest.isEqual(expected, signature);
    }

    /**
     * Same as release: after it, every operation throws StoreException until init derives a key
     * again.
     */
    void reset() {
        release();
    }

    void release() {
        if (key != null) {
            // The bytes are overwritten in place with 0xFF before the reference is dropped, so the
            // old array no longer holds the key.
            CryptoPrimitives.wipe(key);
            key = null;
        }
    }

    /**
     * A null key means init has not run, or reset or release has run since.
     */
    private byte[] requireKey() throws StoreException {
        if (key == null) {
            throw new StoreException(null);
        }
        return key;
    }
}
