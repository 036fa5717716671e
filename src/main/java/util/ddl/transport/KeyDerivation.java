/*
 * Provides a keyed digest and a plain digest, both run through classes and methods looked up by
 * reflection, and a PBKDF2 key derivation that calls SpongyCastle directly. The keyed path builds
 * a key object from a slice of the key, gets an instance from a static factory, initializes it
 * with that key object and then computes over data. The plain path gets an instance, feeds it data
 * and reads the result from a no-argument method. All reflected names come from decodeName, and
 * all messages and algorithm names come from decodeText. The static block runs initTables before
 * EMPTY is assigned.
 */
package util.ddl.transport;

import java.security.NoSuchAlgorithmException;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public final class KeyDerivation
{
    /**
     * Byte table read by decodeText and indexed directly for its seeds.
     */
    private static final byte[] EMPTY;
    private static int seed;
    /**
     * Byte table read by decodeName and indexed for its arguments.
     */
    private static byte[] table;

    static {
        initTables();
        EMPTY = new byte[]{};
    }

    /**
     * Four reflective steps run in order: construct the key object, get the instance, initialize
     * it, then compute. Each later step depends on the object made by an earlier one.
     */
    public static byte[] digestWithKey(final byte[] key, final int offset, final int length, final byte[] data) throws CryptoException {
        try {
            try {
                final String algorithm = decodeText(EMPTY[31], (short) EMPTY[8], (short) EMPTY[28]).intern();
                Object keySpec;
                try {
                    keySpec = Class.forName(decodeName((short) table[4], 25, (byte) -table[18]))
                            .getDeclaredConstructor(byte[].class, int.class, int.class, String.class)
                            .newInstance(key, offset, length, algorithm);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // Built again with the same arguments as algorithm, giving an equal interned
                // string.
                final String algorithmName = decodeText(EMPTY[31], (short) EMPTY[8], (short) EMPTY[28]).intern();
                // Shared start argument for the three lookups of the instance's class.
                final int nameSeed = 74;
                Object instance;
                try {
                    instance = Class.forName(decodeName((short) table[4], nameSeed, table[64]))
                            .getMethod(decodeName((byte) -table[20], 105, (byte) -table[39]), String.class)
                            .invoke(null, algorithmName);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // The method's parameter type is itself a reflected class. The call is made only
                // for its effect on instance, and its return value is not used.
                try {
                    Class.forName(decodeName((short) table[4], nameSeed, table[64]))
                            .getMethod(decodeName((byte) -table[93], table[34], table[12]),
                                    Class.forName(decodeName((short) table[4], 89, (byte) (table[64] + 1))))
                            .invoke(instance, keySpec);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // This result, cast to byte[], is the method's return value.
                try {
                    final Class<?> instanceClass = Class.forName(decodeName((short) table[4], nameSeed, table[64]));
                    final byte methodSeed = table[12];
                    return (byte[]) instanceClass.getMethod(decodeName(methodSeed, (byte) (methodSeed | 0x3c), (byte) -table[20]),
                            byte[].class).invoke(instance, new Object[]{data});
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            catch (Exception e) {
                throw new CryptoException(decodeText(EMPTY[37], (short) EMPTY[48], (byte) -EMPTY[60]).intern());
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Rejects null or empty data before any lookup. That CryptoException is not caught by the
     * NoSuchAlgorithmException handler, so it passes through rethrow unchanged.
     */
    public static byte[] digest(final byte[] data) throws CryptoException {
        try {
            try {
                final byte textSeed = EMPTY[48];
                final byte lengthSeed = EMPTY[51];
                final String algorithm = decodeText(textSeed, lengthSeed, (byte) (lengthSeed | 0x10)).intern();
                if (data == null || data.length <= 0 || algorithm == null || algorithm.length() <= 0) {
                    throw new CryptoException(decodeText(EMPTY[8], (byte) -EMPTY[52], EMPTY[48]).intern());
                }
                Object digester;
                try {
                    digester = Class.forName(decodeName((short) table[4], table[10], (byte) -table[55]))
                            .getMethod(decodeName((byte) -table[20], 105, (byte) -table[39]), String.class)
                            .invoke(null, algorithm);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    final Class<?> digesterClass = Class.forName(decodeName((short) table[4], table[10], (byte) -table[55]));
                    final byte methodSeed = (byte) -table[19];
                    digesterClass.getMethod(decodeName(methodSeed, (byte) (methodSeed | 0x26), table[40]), byte[].class)
                            .invoke(digester, new Object[]{data});
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    final Class<?> digesterClass = Class.forName(decodeName((short) table[4], table[10], (byte) -table[55]));
                    final byte methodSeed = table[12];
                    // A null parameter-type array selects a method with no parameters, and null
                    // arguments invoke it with none.
                    return (byte[]) digesterClass.getMethod(decodeName(methodSeed, (byte) (methodSeed | 0x42), table[40]), (Class<?>[]) null)
                            .invoke(digester, (Object[]) null);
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
                throw new CryptoException(decodeText(EMPTY[37], (short) EMPTY[48], (byte) -EMPTY[60]).intern());
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Builds a message from the table; each character is derived from the previous one.
    private static String decodeText(final int lengthSeed, final short valueSeed, final short start) {
        final byte[] table = KeyDerivation.EMPTY;
        final int length = lengthSeed * 3 + 7;
        final byte[] out = new byte[length];
        int index = start * 3 + 4;
        int value = 85 - valueSeed;
        int position = 0;
        while (true) {
            out[position] = (byte) value;
            if (position == length - 1) {
                return new String(out, 0);
            }
            position++;
            value += table[index];
            index++;
        }
    }

    // Builds a reflection name from the table; each character is derived from the previous one.
    private static String decodeName(final short valueSeed, final int start, final int lengthSeed) {
        final byte[] table = KeyDerivation.table;
        final int length = lengthSeed + 4;
        int index = start + 4;
        final byte[] out = new byte[length];
        int value;
        if (table == null) {
            value = length - index - 3;
        }
        else {
            value = valueSeed + 100;
        }
        int position = 0;
        while (true) {
            out[position] = (byte) value;
            position++;
            if (position == length) {
                return new String(out, 0);
            }
            index++;
            value = value - table[index] - 3;
        }
    }

    /**
     * Sets table to an empty array and seed to 240.
     */
    private static void initTables() {
        KeyDerivation.table = new byte[]{};
        KeyDerivation.seed = 240;
    }

    /**
     * PKCS5S2 with SHA256Digest is PBKDF2 using HMAC-SHA256. keySize is given in bits, so 256
     * yields a 32-byte key. iterations is passed on without being checked here.
     */
    public static byte[] deriveKey(final byte[] password, final byte[] salt, final int iterations, final int keySize) throws CryptoException {
        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            throw new CryptoException(decodeText(EMPTY[8], (byte) -EMPTY[52], EMPTY[48]).intern());
        }
        final PKCS5S2ParametersGenerator pkcs5S2ParametersGenerator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        pkcs5S2ParametersGenerator.init(password, salt, iterations);
        return ((KeyParameter) pkcs5S2ParametersGenerator.generateDerivedMacParameters(keySize)).getKey();
    }

    /**
     * Same unchecked rethrow as in AesCipher: the checked throwable leaves undeclared, and the
     * return type allows the throw rethrow(...) form.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
