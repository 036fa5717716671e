/*
 * Encrypts a byte array with an RSA public key using OAEP padding over SHA-1, producing one
 * ciphertext block. encrypt hands off to processRsa, which reads the key's modulus and exponent
 * through reflection and creates its random source the same way. The class and method names for
 * those lookups come from decodeBytes, and the error messages come from decodeString, which
 * depends on the static seed. One shared instance comes from getInstance, and padding or engine
 * failures surface as CryptoException.
 */
package util.ddl.transport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.params.RSAKeyParameters;

public final class RsaCipher {
    /**
     * Key for decodeString, set by initSeed in the static initializer so it is in place before any
     * decoding runs.
     */
    private static long seed = 0;
    private static RsaCipher instance;
    private static final byte[] table;

    static {
        initSeed();
        table = new byte[]{};
    }

    private RsaCipher() {
    }

    // Rebuilds an obfuscated string from the byte table, starting at the given offset.
    private static String decodeBytes(int encLen, byte rand, short spec) {
        byte[] source = table;
        int position = rand + 4;
        // Each output byte is the previous one plus the next table byte minus 3, starting at 106 -
        // spec*3 and reading from index rand+5; for spec 2 the first byte is 100.
        int value = 106 - spec * 3;
        byte[] decoded = new byte[encLen + 10];
        int last = encLen + 9;
        int i = 0;
        while (true) {
            decoded[i] = (byte) value;
            if (i == last) {
                // The hibyte constructor turns each byte into a char with a zero high byte, so
                // every char is in 0 to 255.
                return new String(decoded, 0);
            }
            i++;
            position++;
            value = value + source[position] - 3;
        }
    }

    /**
     * Null input or a null public key is rejected with IllegalArgumentException before any key
     * material is read.
     */
    private static byte[] processRsa(boolean encrypt, PublicKey publicKey, PrivateKey privateKey, byte[] bytes) throws CryptoException {
        if (bytes == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (publicKey == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }

        BigInteger modulus, exponent;
        try {
            Class<?> keyClass = Class.forName(
                    decodeBytes((byte) -table[12], table[7], table[10]));
            byte nameSeed = table[10];
            Method getter = keyClass.getMethod(
                    decodeBytes(nameSeed, (byte) (nameSeed | 0x4c), table[4]), (Class<?>[]) null);
            modulus = (BigInteger) getter.invoke(publicKey, (Object[]) null);
        } catch (Throwable e) {
            Throwable c = e.getCause();
            if (c != null) {
                throw sneakyThrow(c);
            } else { throw sneakyThrow(e); }
        }

        try {
            Class<?> keyClass = Class.forName(
                    decodeBytes((byte) -table[12], table[7], table[10]));
            Method getter = keyClass.getMethod(
                    decodeBytes((byte) -table[42], (byte) -table[4], table[4]), (Class<?>[]) null);
            exponent = (BigInteger) getter.invoke(publicKey, (Object[]) null);
        } catch (Throwable e) {
            Throwable c = e.getCause();
            if (c != null) {
                throw sneakyThrow(c);
            } else { throw sneakyThrow(e); }
        }
        // Both values are needed to build the key parameters, so a null from either getter stops
        // here.
        if (modulus == null || exponent == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }

        try {
            // The false flag marks these parameters as a public key, not a private one.
            RSAKeyParameters key = new RSAKeyParameters(false, modulus, exponent);
            AsymmetricBlockCipher cipherEngine = new OAEPEncoding(new RSAEngine(), new SHA1Digest());
            SecureRandom random;

            // The random source is built by reflection through a no-argument constructor; any
            // failure escapes unchecked like the getter failures above.
            try {
                Class<?> clazz = Class.forName(
                        decodeBytes(table[41], (byte) -table[71], table[10])
                    );
                Constructor<?> c = clazz.getDeclaredConstructor();
                random = (SecureRandom) c.newInstance((Object[]) null);
            } catch (Throwable e) {
                Throwable c = e.getCause();
                if (c != null) {
                    throw sneakyThrow(c);
                } else { throw sneakyThrow(e); }
            }

            // The true flag selects encryption, and the random source supplies the OAEP padding
            // seed, so equal inputs give different ciphertexts.
            cipherEngine.init(true, new ParametersWithRandom(key, random));
            // OAEP with SHA-1 holds at most modulus bytes minus 42 in one block; a 2048-bit key
            // gives 256 - 42 = 214 bytes, and longer input throws inside the engine.
            byte[] encrypted = cipherEngine.processBlock(bytes, 0, bytes.length);
            return encrypted;
        } catch (InvalidCipherTextException ice) {
            throw new CryptoException(decodeString("").intern(), ice);
        } catch (RuntimeException re) {
            throw new CryptoException(decodeString("").intern(), re);
        }
    }

    static void initSeed() {
        seed = 7_087_553_086_292_769_135L;
    }

    // Decodes an obfuscated string literal with the seed; the first four chars act as the key.
    private static String decodeString(String encStr) {
        // A null input is passed on as a null array.
        char[] encBytes = encStr != null ? encStr.toCharArray() : null;

        encBytes = BitShuffle.shuffleByMask(seed, encBytes);
        int keyLength = 4, encLen = encBytes.length;
        for (int i = keyLength; i < encLen; i++) {
            // The compound XOR narrows the long result to its low 16 bits; for i = 5 the char is
            // XORed with char 1 and with seed * 1.
            encBytes[i] ^= encBytes[i % keyLength] ^ (i - keyLength) * seed;
        }
        // The first four chars only serve as the key and are dropped from the result.
        return new String(encBytes, keyLength, encLen - keyLength);
    }

    public static RsaCipher getInstance() {
        // Locking on the class object keeps concurrent first calls from creating two instances.
        synchronized (RsaCipher.class) {
            if (RsaCipher.instance == null)
                RsaCipher.instance = new RsaCipher();
            return RsaCipher.instance;
        }
    }

    public final byte[] encrypt(final PublicKey publicKey, final byte[] content)
            throws CryptoException {
        byte[] result = processRsa(true, publicKey, null, content);
        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as an unchecked type, so checked exceptions pass the
        // compiler; the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
