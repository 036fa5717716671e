/*
 * Provides stateless Spongy Castle helpers: HMAC-SHA256, unpadded AES-CBC, element-wise XOR, and
 * wiping an array with 0xFF. encrypt and decrypt are instance methods reached through the lazily
 * created instance from getInstance, and both delegate to aesCbcTransform. Argument errors throw
 * IllegalArgumentException with messages from decodeText, whose behaviour is set by the static
 * flags declared below it.
 */
package util.ddl.transport;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * Crypto utilities. All functions here are implemented in terms of pure Java classes.
 * <p/>
 * Methods with void return type will wipe their input.
 */

public class CryptoPrimitives {

    private static char[] alphabet = new char[]{};

    private CryptoPrimitives() {

    }

    /**
     * Null and empty arrays count as all zero, which is why xor rejects them before reading their
     * lengths. The loop scans every byte and does not stop at the first nonzero one.
     */
    private static boolean isAllZero(byte[] data) {

        boolean allzero = true;               // until proven otherwise

        if (data == null || data.length == 0) return true;

        for (byte b : data) {
            if (b != 0){
                allzero = false;
            }
        }

        return allzero;

    }

    /**
     * The HmacSHA256 algorithm using the lightweight Spongy Castle API.
     *
     * @param keyBytes Key bytes
     * @param data     Data to compute MAC for. Must not be null.
     * @return Newly allocated array containing the MAC
     */
    public static byte[] hmacSha256(byte[] keyBytes, byte[] data) {

        // The key is tested before data.length is read, so a null data array fails with
        // NullPointerException rather than IllegalArgumentException.
        if (keyBytes == null || keyBytes.length == 0 || data.length == 0) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "")
                    .intern());
        }

        // using BC light versions to calculate HMAC, but need the mac size
        KeyParameter key = new KeyParameter(keyBytes, 0, keyBytes.length);
        SHA256Digest digest = new SHA256Digest();
        // The SHA-256 digest size is 32 bytes, so every MAC returned has that length;
        // CipherEngine's TAG_LENGTH relies on this.
        int macSize = digest.getDigestSize();
        // A new HMac is created on every call, so concurrent calls share no MAC state.
        HMac mac = new HMac(digest);
        mac.init(key);

        mac.update(data, 0, data.length);

        byte[] reply = new byte[macSize];
        mac.doFinal(reply, 0);

        return reply;
    }

    /**
     * The AES-CBC algorithm, without padding
     *
     * @param keyBytes     The key byte array
     * @param data         The data to be encrypted or decrypted
     * @param ivNonceBytes The 128-bit Initialisation Vector Nonce byte array
     * @param isEncrypt    true to encrypt, false to decrypt
     * @return Newly allocated array containing the encrypted or decrypted data
     * @throws org.spongycastle.crypto.DataLengthException     if the length of <code>data</code> is not a multiple of the block size.
     * @throws CryptoException                                 if the cipher rejects the data.
     */
    private static byte[] aesCbcTransform(byte[] keyBytes, byte[] data, byte[] ivNonceBytes, boolean isEncrypt)
            throws CryptoException {

        if ((keyBytes == null) || (keyBytes.length == 0)) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "").intern());
        }

        if ((data == null) || (data.length == 0)) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "").intern());
        }

        // Only 128-, 192- and 256-bit AES keys are accepted.
        if ((keyBytes.length != 16)
                && (keyBytes.length != 24)
                && (keyBytes.length != 32)) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "").intern());
        }

        if (ivNonceBytes == null) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "").intern());
        } else if (ivNonceBytes.length != 16) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "").intern());
        }

        // Init AES block chaining cipher
        byte[] output;

        try {

            // There is no padding: the data length must be a multiple of 16. For example, 32 bytes
            // passes, while 20 bytes makes the cipher throw an unchecked DataLengthException that
            // the catch below does not convert.
            BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            CipherParameters key = new KeyParameter(keyBytes);
            CipherParameters keyWithIv = new ParametersWithIV(key, ivNonceBytes);
            cipher.init(isEncrypt, keyWithIv);

            // Without padding, the output size equals the input size; 48 bytes in gives 48 bytes
            // out.
            output = new byte[cipher.getOutputSize(data.length)];
            int locOffset = cipher.processBytes(data, 0, data.length, output, 0);
            cipher.doFinal(output, locOffset);

        } catch (InvalidCipherTextException e) {
            // Only InvalidCipherTextException is wrapped, and the original is kept as the cause.
            throw new CryptoException(decodeText(null, null, 0x7F, "").intern(), e);
        }

        return output;
    }

    /**
     * Retrieve the single instance of the utility class.
     *
     * @return The single instance. Will never be null.
     */
    public static CryptoPrimitives getInstance() {

        // The class lock makes sure concurrent first calls create a single instance.
        synchronized (CryptoPrimitives.class) {

            if (instance == null) {
                instance = new CryptoPrimitives();
            }

            return instance;
        }
    }

    /**
     * Wipe data in the byte array by setting each byte to 0xFF.
     * Silently ignores null inputs.
     *
     * @param data The byte array to wipe; can be null.
     */
    public static void wipe(byte[] data) {
        if (data == null) return;

        int i = 0;

        while (i < data.length) {

            // Because the fill value is 0xFF rather than 0, a wiped array is not all zero and
            // would pass isAllZero in xor.
            data[i] = (byte) 0xFF;
            i++;
        }
    }

    private static String decodeText(int[] codes, String chars, int key, String str) {
        try {
            char[] decoded;
            byte[] bytes;
            char[] chars2 = null;
            // With the flags as initialised (useEncodingA true), only the branch that reads str
            // runs. Each output char takes the input bytes in reverse order, looks up alphabet at
            // byte plus key, and subtracts decodeOffset.
            int shift = decodeOffset;
            if (str != null) {
                bytes = str.getBytes("");
            } else {
                bytes = null;
            }

            if (chars != null) {
                chars2 = chars.toCharArray();
            }

            if (!useEncodingA) {
                if (reverseDecode) {
                    decoded = new char[chars2.length];
                    for (int i = 0; i < chars2.length; i++)
                        decoded[i] = (char) (alphabet[chars2[((chars2.length - 1) - i)] - key] - shift);
                } else {
                    decoded = new char[codes.length];
                    for (int i = 0; i < codes.length; i++)
                        decoded[i] = (char) (alphabet[codes[((codes.length - 1) - i)] - key] - shift);
                }
            } else {
                decoded = new char[bytes.length];
                for (int i = 0; i < bytes.length; i++)
                    decoded[i] = (char) (alphabet[bytes[((bytes.length - 1) - i)] + key] - shift);
            }

            return new String(decoded);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves this method unchanged and without a declared
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * These are non-final statics that decodeText reads on every call, so changing them changes
     * which branch runs for every caller.
     */
    private static boolean useEncodingA = true;
    private static boolean reverseDecode = true;
    private static int decodeOffset = 111;
    private static CryptoPrimitives instance;

    /**
     * @param first     First byte array to be XORed with the second array.
     * @param second    Second byte array to be XORed with the first array.
     * @return A byte array of the same length as the inputs containing the result of XORing the
     * first and secondary array elementwise.
     * @throws IllegalArgumentException If any of the arrays is empty, all zero, or the lengths differ.
     */
    public static byte[] xor(byte[] first, byte[] second)
            throws IllegalArgumentException {

        // Each array must hold at least one nonzero byte, and null arrays are rejected here before
        // their lengths are compared.
        if (isAllZero(first) || isAllZero(second)) {
            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "")
                    .intern());
        }

        if (first.length != second.length) {

            throw new IllegalArgumentException(decodeText(null, null, 0x7F, "")
                    .intern());
        }

        byte[] reply = new byte[first.length];

        // For example, 0x0F ^ 0xF0 gives 0xFF. The result always has the length of the inputs,
        // which is equal for both.
        for (int i = 0; i < reply.length; i++)
            reply[i] = (byte) (first[i] ^ second[i]);

        return reply;
    }

    /**
     * Encrypt the given clear data using the provided secret and IV Nonce.
     *
     * @param secret The AES key
     * @param data   The data to be encrypted
     * @param nonce  The IV Nonce. Must be 16 bytes long.
     * @return The encrypted data
     */
    public final byte[] encrypt(byte[] secret, byte[] data, byte[] nonce)
            throws CryptoException {

        // This is an instance method, so callers need getInstance() first; decrypt mirrors it by
        // passing false.
        return aesCbcTransform(secret, data, nonce, true);
    }

    /**
     * Decrypts the incoming message using the provided secret and IV Nonce.
     *
     * @param secret      The AES key
     * @param data        The encrypted data
     * @param clientNonce The IV Nonce. Must be 16 bytes long.
     * @return The clear message.
     * @throws CryptoException
     */
    public final byte[] decrypt(byte[] secret, byte[] data, byte[] clientNonce)
            throws CryptoException {

        return aesCbcTransform(secret, data, clientNonce, false);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
