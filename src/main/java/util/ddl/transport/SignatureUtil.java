/*
 * Wraps signature checking, encryption, decryption, random byte generation and repeating-key XOR
 * behind static methods. verify creates a verifier object through reflection, then gives it the
 * key, the data and the signature in that order, and reads back a boolean. encrypt, decrypt and
 * the random helpers pass their work to CipherUtil and log any IOException it throws. Messages and
 * reflective names come from two private decoders that read static tables set up once in the
 * static initializer. Every method also advances the shared static counters cursor, phase and
 * state.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.common.exceptions.DdlRunTimeException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;

public class SignatureUtil {
    /**
     * Source characters read by decodeChars; assigned by initData together with key.
     */
    private static char[] chars;
    private static long key = 0L;
    /**
     * Source bytes read by decodeString and indexed directly in verify to build its decoder
     * arguments.
     */
    private static final byte[] table;
    private static int cursor = 0;
    private static int phase = 0;
    private static int state = 1;

    static {
        // Must run before any decodeChars call, because it assigns chars and key, which that
        // decoder reads.
        initData();
        table = new byte[] {};
        phase = 104;
        final int i = cursor + 33;
        state = i % 128;
        if (i % 2 == 0) {
            int z = 3 / 0;
        }
    }

    // Decodes a string from the byte table; each byte is the previous one plus the next table entry minus 3.
    private static String decodeString(final byte off, final byte len, final byte key) {
        state = (cursor + 121) % 128;
        int index = off + 4;
        int value = key + 103;
        final byte[] source = table;
        final int size = len + 6;
        final byte[] ds = new byte[size];
        if (source == null) {
            value = index + size - 3;
        }
        int pos = 0;
        while (true) {
            index++;
            ds[pos++] = (byte) value;
            if (pos == size) {
                return new String(ds, 0);
            }
            value = value + source[index] - 3;
            cursor = (state + 91) % 128;
        }
    }

    public static boolean verify(final PublicKey key, final byte[] data, final byte[] signature)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        try {
            state = (cursor + 7) % 128;
            // The decoded name is handed to the static factory call below; intern returns the
            // canonical String instance.
            final String algorithm = decodeChars(114, '\u549d', 15).intern();
            final int i = state + 57;
            cursor = i % 128;
            final Object verifier;
            // Each reflective step replaces a wrapper exception with its cause, so the caller sees
            // the underlying failure rather than the reflection wrapper; a throwable with no cause
            // is rethrown as is.
            try {
                byte b = table[13];
                // A static call (null receiver) taking the algorithm name returns the verifier
                // object that the next three steps use.
                verifier = Class.forName(decodeString(b, (byte) (b - 1), (byte) -table[63]))
                        .getMethod(decodeString((byte) 62, table[76], table[6]), String.class)
                        .invoke(null, algorithm);
            } catch (final Throwable t) {
                final Throwable c = t.getCause();
                if (c != null) {
                    throw c;
                }
                throw t;
            }
            try {
                byte b = table[13];
                Class cls = Class.forName(decodeString(b, (byte) (b - 1), (byte) -table[63]));
                byte b1 = table[42];
                // Passes the public key to the verifier, which has to happen before the data and
                // signature steps.
                cls.getMethod(decodeString(b1, b1, (byte) -table[4]),
                        Class.forName(decodeString(table[36], (byte) (table[13] - 1), (byte) -table[63])))
                        .invoke(verifier, key);
            } catch (final Throwable t) {
                final Throwable c = t.getCause();
                if (c != null) {
                    throw c;
                }
                throw t;
            }
            try {
                byte b = table[13];
                // The data array is wrapped in an Object[] so that invoke receives it as the
                // single byte[] argument.
                Class.forName(decodeString(b, (byte) (b - 1), (byte) -table[63]))
                        .getMethod(decodeString((byte) -table[29], table[6], table[11]), byte[].class)
                        .invoke(verifier, new Object[] { data });
            } catch (final Throwable t) {
                final Throwable c = t.getCause();
                if (c != null) {
                    throw c;
                }
                throw t;
            }
            final boolean verified;
            try {
                byte b = table[13];
                // The result is cast to Boolean and unboxed, so a null result would raise
                // NullPointerException.
                verified = (Boolean) Class.forName(decodeString(b, (byte) (b - 1), (byte) -table[63]))
                        .getMethod(decodeString(table[61], table[6], (byte) -table[3]), byte[].class)
                        .invoke(verifier, new Object[] { signature });
            } catch (final Throwable t) {
                final Throwable c = t.getCause();
                if (c != null) {
                    throw c;
                }
                throw t;
            }
            final int j = cursor + 59;
            state = j % 128;
            if (j % 2 == 0) {
                final int length = ((Object[]) null).length;
            }
            return verified;
        } catch (final Throwable t) {
            // Any throwable, checked or not, leaves through sneakyThrow unchanged, so declared
            // exceptions such as SignatureException reach the caller as themselves.
            throw sneakyThrow(t);
        }
    }

    public static byte[] decrypt(final byte[] data, final byte[] iv, final byte[] key) {
        final int i = state + 35;
        cursor = i % 128;
        try {
            // Passes data, iv and key to CipherUtil with a final argument of 0; an IOException is
            // logged and rethrown as DdlRunTimeException with the original as its cause.
            return CipherUtil.encryptWithIv(data, iv, key, 0);
        } catch (final IOException ex) {
            Logger.debugLog(SignatureUtil.class.getSimpleName(), decodeChars(12, '\0', 28).intern());
            throw new DdlRunTimeException(decodeChars(40, '\0', 23).intern(), ex);
        }
    }

    static void initData() {
        chars = new char[] {};
        key = 5233017953310703644L;
    }

    public static byte[] encrypt(final byte[] data, final byte[] key, final byte[] aad) {
        final int i = state + 9;
        cursor = i % 128;
        try {
            // Passes data, key and aad to CipherUtil with a final argument of 0; failures are
            // handled the same way as in decrypt.
            return CipherUtil.encryptWithKey(data, key, aad, 0);
        } catch (final IOException ex) {
            Logger.debugLog(SignatureUtil.class.getSimpleName(), decodeChars(63, '\0', 28).intern());
            throw new DdlRunTimeException(decodeChars(91, '\0', 23).intern(), ex);
        }
    }

    private static void fillRandom(final byte[] buffer) {
        cursor = (state + 89) % 128;
        // A null buffer is left alone without error; an empty buffer copies nothing.
        if (buffer == null) {
            return;
        }
        final byte[] rnd = newRandom(buffer.length);
        if (rnd != null) {
            cursor = (state + 69) % 128;
            System.arraycopy(rnd, 0, buffer, 0, buffer.length);
            return;
        }
        // Reached only when newRandom returned null after an IOException.
        throw new RuntimeException();
    }

    @Nullable
    private static byte[] newRandom(final int size) {
        cursor = (state + 17) % 128;
        byte[] rnd;
        try {
            // On IOException the error is logged and null is returned instead of thrown;
            // fillRandom turns that null into a RuntimeException.
            rnd = CipherUtil.randomBytes(size);
        } catch (final IOException ex) {
            Logger.debugLog(SignatureUtil.class.getSimpleName(), decodeChars(0, '\0', 12).intern());
            return null;
        }
        final int i = cursor + 87;
        state = i % 128;
        if (i % 2 == 0) {
            int z = 1 / 0;
        }
        return rnd;
    }

    public static byte[] xor(final byte[] data, final byte[] key) {
        final int j = cursor + 101;
        state = j % 128;
        if (j % 2 == 0) {
            int z = 11 / 0;
            if (data == null) {
                return null;
            }
        } else {
            if (data == null) {
                return null;
            }
        }
        // A null data or key gives null. When data is non-empty the key must also be non-empty,
        // because the index i % key.length divides by its length.
        if (key == null) {
            return null;
        }
        final byte[] result = new byte[data.length];
        state = (cursor + 13) % 128;
        for (int i = 0; i < data.length; i++) {
            state = (cursor + 27) % 128;
            // The key repeats over the data: with five data bytes and a two-byte key, key indices
            // 0, 1, 0, 1, 0 are used.
            result[i] = (byte) (data[i] ^ key[(i % key.length)]);
        }
        return result;
    }

    // Decodes a string from the char table using the long key and the given mask.
    private static String decodeChars(final int off, final char mask, final int len) {
        final char[] decoded = new char[len];
        int i = 0;
        while (i < len) {
            final int j = cursor + 43;
            state = j % 128;
            if (j % 2 != 0) {
                decoded[i] = (char) (chars[i + off] ^ i * key ^ mask);
                i++;
            } else {
                decoded[i] = (char) (chars[off / i] % (i + key) / mask);
                i += 44;
            }
        }
        final String s = new String(decoded);
        state = (cursor + 119) % 128;
        return s;
    }

    public static byte[] randomBytes(final int size) {
        final int i = cursor + 41;
        state = i % 128;
        if (i % 2 == 0) {
            // A negative size throws NegativeArraySizeException, and a size of zero returns an
            // empty array.
            final byte[] result = new byte[size];
            fillRandom(result);
            final int length = ((Object[]) null).length;
            return result;
        }
        final byte[] result = new byte[size];
        fillRandom(result);
        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable propagates unwrapped; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
