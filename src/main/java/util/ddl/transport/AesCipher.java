/*
 * Provides AES encryption and decryption in CBC mode with ISO 7816-4 padding through SpongyCastle,
 * and produces random bytes and IVs by calling a class and its methods looked up by reflection.
 * The four public cipher entry points check the key and then all reach process, which validates
 * every argument before it builds the cipher. The generators and every CryptoException message use
 * strings that decodeName and decodeText build at run time from the static tables. The static
 * block runs initTables first, so table and seed are set before EMPTY is assigned.
 */
package util.ddl.transport;

import java.security.NoSuchAlgorithmException;

import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.ISO7816d4Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.util.Arrays;

public final class AesCipher
{
    /**
     * Byte table that decodeText reads its characters from. It is also indexed directly to supply
     * the seeds passed to decodeText.
     */
    private static final byte[] EMPTY;
    /**
     * Masked to give the start arguments of decodeName. With the value 189, 189 & 0x5b = 25 and
     * 189 & 0x63 = 33, which become start indexes 11 and 3 in decodeName.
     */
    private static int seed;
    private static byte[] table;

    static {
        initTables();
        EMPTY = new byte[]{};
    }

    /**
     * Returns a new 16-byte array of zeros, the only IV length that process accepts.
     */
    public static byte[] blankIv() throws CryptoException {
        return new byte[16];
    }

    /**
     * Uses a static factory on the reflected class, given the decoded algorithm name, to get a
     * generator object. It then calls that object's byte[] method to fill an array of the
     * requested length.
     */
    private static byte[] generateBytes(final int length) throws CryptoException {
        try {
            try {
                final String algorithm = decodeText(EMPTY[105], (short) 131, (byte) 38);
                Object generator;
                try {
                    final Class<?> generatorClass = Class.forName(decodeName((byte) (AesCipher.seed & 0x5b), (byte) (table[9] + 1), (byte) -table[11]));
                    final byte nameSeed = table[20];
                    generator = generatorClass.getMethod(decodeName(nameSeed, nameSeed, table[9]), String.class).invoke(null, algorithm);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // A negative length fails here with NegativeArraySizeException, and rethrow passes
                // that on unchanged.
                final byte[] bytes = new byte[length];
                try {
                    Class.forName(decodeName((byte) (AesCipher.seed & 0x5b), (byte) (table[9] + 1), (byte) -table[11]))
                            .getMethod(decodeName((byte) (AesCipher.seed & 0x63), table[34], table[20]), byte[].class)
                            .invoke(generator, new Object[]{bytes});
                    return bytes;
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            catch (NoSuchAlgorithmException e) {
                throw new CryptoException(decodeText((byte) -EMPTY[27], (short) 138, (byte) -EMPTY[142]));
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * offset and length pick the slice of key used as the AES key. process checks the slice
     * against the key's length.
     */
    public static byte[] decrypt(final byte[] key, final int offset, final int length, final byte[] data, final byte[] iv) throws CryptoException {
        if (key == null || key.length == 0) {
            throw new CryptoException(decodeText(EMPTY[3], (short) -EMPTY[94], EMPTY[46]));
        }
        return process(key, offset, length, iv, data, false);
    }

    private static void initTables() {
        AesCipher.table = new byte[]{};
        AesCipher.seed = 189;
    }

    /**
     * Same as decrypt, but process runs with encrypt set to true.
     */
    public static byte[] encrypt(final byte[] key, final int offset, final int length, final byte[] data, final byte[] iv) throws CryptoException {
        if (key == null || key.length == 0) {
            throw new CryptoException(decodeText(EMPTY[3], (short) -EMPTY[94], EMPTY[46]));
        }
        return process(key, offset, length, iv, data, true);
    }

    /**
     * Checks run in this order: ByteCodec.isAvailable() returning true aborts the call, then null
     * and empty arguments, then the key slice bounds, then the key size, then the IV size.
     */
    private static byte[] process(final byte[] key, final int keyOffset, final int keyLength, final byte[] iv, final byte[] data, final boolean encrypt) throws CryptoException {
        if (ByteCodec.isAvailable()) {
            final byte textSeed = EMPTY[31];
            final short position = (short) -EMPTY[13];
            throw new CryptoException(decodeText(textSeed, position, (byte) position));
        }
        if (iv == null || key == null || key.length == 0 || data == null || data.length == 0 || keyLength == 0 || keyOffset + keyLength > key.length) {
            throw new CryptoException(decodeText(EMPTY[3], (short) -EMPTY[94], EMPTY[46]));
        }
        // Only 16, 24 or 32 key bytes are accepted, the AES-128, AES-192 and AES-256 key sizes.
        if (keyLength != 16 && keyLength != 24 && keyLength != 32) {
            throw new CryptoException(decodeText(EMPTY[12], EMPTY[46], (byte) -EMPTY[142]));
        }
        if (iv.length != 16) {
            throw new CryptoException(decodeText(EMPTY[12], (short) 184, (byte) 32));
        }
        final CBCBlockCipher cbcBlockCipher = new CBCBlockCipher(new AESEngine());
        // ISO 7816-4 padding appends 0x80 and then zeros up to the block boundary, and it is
        // removed again on decryption.
        final PaddedBufferedBlockCipher paddedBufferedBlockCipher = new PaddedBufferedBlockCipher(cbcBlockCipher, new ISO7816d4Padding());
        paddedBufferedBlockCipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, keyOffset, keyLength), iv));
        // getOutputSize gives an upper bound. Encrypting 20 bytes pads them to 32, while on
        // decryption the real plaintext can be shorter than the buffer, so the result is trimmed
        // below.
        final byte[] output = new byte[paddedBufferedBlockCipher.getOutputSize(data.length)];
        // processBytes writes only the completed blocks. doFinal adds the last block, or strips
        // the padding, and returns its byte count.
        final int processBytes = paddedBufferedBlockCipher.processBytes(data, 0, data.length, output, 0);
        try {
            return Arrays.copyOfRange(output, 0, processBytes + paddedBufferedBlockCipher.doFinal(output, processBytes));
        }
        catch (final DataLengthException ex) {
            final byte textSeed = EMPTY[3];
            throw new CryptoException(decodeText(textSeed, (short) (textSeed | 0x58), EMPTY[26]));
        }
        catch (final IllegalStateException ex) {
            final byte textSeed = EMPTY[3];
            throw new CryptoException(decodeText(textSeed, (short) (textSeed | 0x58), EMPTY[26]));
        }
        catch (final InvalidCipherTextException ex) {
            final byte textSeed = EMPTY[3];
            throw new CryptoException(decodeText(textSeed, (short) (textSeed | 0x58), EMPTY[26]));
        }
    }

    // Builds a reflection name from the table; each character is derived from the previous one.
    private static String decodeName(final int start, final int valueSeed, final byte lengthSeed) {
        final byte[] table = AesCipher.table;
        int value = valueSeed + 103;
        final int length = lengthSeed + 9;
        int index = 36 - start;
        final byte[] out = new byte[length];
        int position = 0;
        if (table == null) {
            value = value - index - 3;
        }
        while (true) {
            index++;
            out[position] = (byte) value;
            if (position == length - 1) {
                // The hibyte constructor sets each char's high byte to 0 and takes the low byte
                // from out, so every character lies in the range 0 to 255.
                return new String(out, 0);
            }
            value = value - table[index] - 3;
            position++;
        }
    }

    /**
     * Same steps as generateBytes with a fixed length of 16, but a different message for
     * NoSuchAlgorithmException.
     */
    private static byte[] generateIv() throws CryptoException {
        try {
            try {
                final String algorithm = decodeText(EMPTY[105], (short) 131, (byte) 38);
                Object generator;
                try {
                    final Class<?> generatorClass = Class.forName(decodeName((byte) (AesCipher.seed & 0x5b), (byte) (table[9] + 1), (byte) -table[11]));
                    final byte nameSeed = table[20];
                    generator = generatorClass.getMethod(decodeName(nameSeed, nameSeed, table[9]), String.class).invoke(null, algorithm);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                final byte[] bytes = new byte[16];
                try {
                    Class.forName(decodeName((byte) (AesCipher.seed & 0x5b), (byte) (table[9] + 1), (byte) -table[11]))
                            .getMethod(decodeName((byte) (AesCipher.seed & 0x63), table[34], table[20]), byte[].class)
                            .invoke(generator, new Object[]{bytes});
                    return bytes;
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            catch (NoSuchAlgorithmException e) {
                final byte textSeed = EMPTY[46];
                throw new CryptoException(decodeText(textSeed, (short) (textSeed | 0x9e), EMPTY[187]));
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static byte[] newIv() throws CryptoException {
        return generateIv();
    }

    /**
     * Uses the whole key array, so key.length itself must be 16, 24 or 32.
     */
    public static byte[] decryptAll(final byte[] key, final byte[] data, final byte[] iv) throws CryptoException {
        if (key == null || key.length == 0) {
            throw new CryptoException(decodeText(EMPTY[3], (short) -EMPTY[94], EMPTY[46]));
        }
        return decrypt(key, 0, key.length, data, iv);
    }

    // Builds a message from the table; each character is derived from the previous one.
    private static String decodeText(final int valueSeed, final short start, final byte lengthSeed) {
        final int length = 46 - lengthSeed;
        final byte[] table = AesCipher.EMPTY;
        final byte[] out = new byte[length];
        int index = start + 4;
        int value = valueSeed + 67;
        int position = 0;
        while (true) {
            out[position] = (byte) value;
            if (position == length - 1) {
                return new String(out, 0).intern();
            }
            value -= table[index];
            index++;
            position++;
        }
    }

    public static byte[] randomBytes(final int length) throws CryptoException {
        return generateBytes(length);
    }

    /**
     * Uses the whole key array, like decryptAll.
     */
    public static byte[] encryptAll(final byte[] key, final byte[] data, final byte[] iv) throws CryptoException {
        if (key == null || key.length == 0) {
            throw new CryptoException(decodeText(EMPTY[3], (short) -EMPTY[94], EMPTY[46]));
        }
        return encrypt(key, 0, key.length, data, iv);
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
     * the call as ending the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
