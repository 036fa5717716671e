package util.ddl.transport;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.common.exceptions.UnsupportedDeviceException;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProvider;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProviderFp;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.ddl.sdk.driver.exceptions.FpAuthProviderPermanentlyDisabledException;
import com.gemalto.medl.MK;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The scan methods and the channel methods meet in the cryptoObject field: startFingerprintScan
 * fills it and receive consumes it.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintAuthProvider implements AuthenticationProviderFp, ResponseChannel {

    /**
     * Initialization vector shared by every cipher createCipher builds, both when the blob is
     * produced at registration and when it is decrypted in receive; it is fixed at class load, so
     * the two sides use the same value.
     */
    private static final IvParameterSpec ivSpec;
    /**
     * Store key under which storeCallerKey writes into primarySession and readCallerKey reads
     * back.
     */
    private static final byte[] callerKeyId;
    /**
     * Store key under which storeWrappedKey writes the cipher output into secondarySession and
     * unwrapStoredKey reads it back.
     */
    private static final byte[] sessionKeyId;

    /**
     * Created lazily by getInstance; it stays null if the constructor throws, so the next
     * getInstance call tries again.
     */
    private static FingerprintAuthProvider instance = null;

    /**
     * Holds the caller's session key under callerKeyId; storeCallerKey unlocks it with the plain
     * bytes from KeyBlobStore.readAssetBytes, and readCallerKey unlocks it with the bytes receive
     * decrypts from the blob.
     */
    private KeyValueStore primarySession = null;
    /**
     * Holds the cipher output under sessionKeyId; storeWrappedKey and unwrapStoredKey both unlock
     * it with KeyBlobStore.readKeyBytes and wipe that copy afterwards.
     */
    private KeyValueStore secondarySession = null;

    /**
     * Set by startFingerprintScan with a decrypt cipher and read by receive, which sets it back to
     * null in a finally block; receive refuses to run while it is null.
     */
    private FingerprintManager.CryptoObject cryptoObject;

    ////////////////////////////////
    //////////  OBFUSCATED  ////////
    ////////////////////////////////

    private static int ctrSeed = 0;
    /**
     * Byte sequence walked by decodeName; call sites also pass single entries of it as
     * decodeName's length and seed arguments.
     */
    private static byte[] encodedData;
    /**
     * Char table that decodeString reads by offset and length; it must be filled before the first
     * decodeString call.
     */
    private static char[] decodeTable;
    /**
     * Mixed into each char decodeString produces, after being multiplied by that char's index.
     */
    private static long decodeKey;
    /**
     * Counters that nearly every method rewrites modulo 128; the decoders and several methods
     * branch on their parity, so the order of calls decides which branch runs.
     */
    private static int rotationA = 0, rotationB = 1;

    /**
     * Fills decodeTable and decodeKey; the static initializer calls it before initKeyBytes and
     * before any decodeString call.
     */
    private static void initDecodeTables() {
        decodeTable = new char[]{'c', '\u32ae', '\u65e2', (char) -26505, (char) -13494, (char) -604, '\u30c1', '\u6315', (char) -27081, (char) -14193, (char) -1067,
                '\u2e75', '\u080f', '\u3afa', '\u6dd9', (char) -28644, (char) -15615, (char) -2623, '\u38a3', '\u6b4c', (char) -25049, (char) -16133,
                (char) -3160, '\u2677', (char) -31721, (char) -18696, (char) -7745, '\u1c76', '\u4f34', '\u79e3', (char) -19295, (char) -6301, '\u1238', '\u4cff',
                '\u7fa5', (char) -21967, (char) -6873, '\u17f4', '\u42a3', '\u7d78', (char) -22473, (char) -9480, '\u15b2', '\u4070', '\u7325',
                (char) -21000, (char) -10050, '\u0b7f', '\u4671', '\u70e3', (char) -23628, (char) -8608, '\u0924', '\u3bf8', '\u76a3', (char) -24204,
                (char) -9182, '\u0eb1', '\u3990', '\u747f', (char) -22731, (char) -11805, '\u0cbe', '\u3f78', '\u6a35', (char) -23375, (char) -10265,
                '\u023f', '\u3d61', '\u6fb1', (char) -25922, (char) -10909, 'q', '\u32f9', '\u6db8', (char) -26506, (char) -13511, '\u05f4',
                '\u30a3', '\u63e6', '\u5122', '\u0674', (char) -1080, (char) -22300, (char) -25051, '\u5364', '\u00c8', (char) -2569, (char) -21716,
                (char) -26524, '\u4db4', '\u0290', (char) -4041, (char) -23226, (char) -25981, '\u4fc3', '\u3d0e', (char) -3511, (char) -22656, 'F', '\u32b0',
                '\u65d6', (char) -26587, (char) -13454, (char) -599, '\u30e6', '\u6329', (char) -27037, (char) -14175, (char) -1036, '\u2e29', '\u616f', (char) -27730,
                (char) -14643, (char) -1755, '\u2c74', '\u5ea8', (char) -28177, (char) -15324, (char) -2231, '\u29ad', '\u5cf0', (char) -28884, 'F', '\u32a9',
                '\u65ee', (char) -26585, (char) -13467, (char) -590, '\u30f0', '\u6332', (char) -27031, (char) -14162, (char) -1036, '\u2e60', '\u6161', (char) -27723,
                (char) -14604, (char) -1752, '\u2c65', '\u5eae', (char) -28172, (char) -15319, (char) -2205, '\u29a1', '\u5cf4', (char) -28887, (char) -15761, (char) -2898,
                '\u27a0', '\u5a2e', (char) -29329, (char) -16416, (char) -3348, '\u252f', '\u586e', (char) -30041, (char) -16923, (char) -4046, '\u2320',
                '\u55b5', (char) -30477, (char) -17631, (char) -4510, '\u20ac', '\u53e5', (char) -31136, (char) -18131, (char) -5152, '\u1ef4', '\u5128', (char) -31643,
                (char) -18720, (char) -5653, '\u1c25', '\u4f79', (char) -32288, (char) -19224, (char) -6367, '\u1a73', '\u4ce0', '\u7fe2', (char) -19931, (char) -6811,
                '\u17ae', '\u4aa0', '\u7d30', (char) -20379, (char) -7502, '\u15ed', '\u4821', '\u7b6e', (char) -21083, (char) -7954, '\u1334',
                '\u466c', '\u78b9', (char) -21600, (char) -8663, '\u116e', '\u43b6', '\u76e1', (char) -22228, (char) -9111, '\u0ea4', '\u41e1',
                '\u7434', (char) -22683, (char) -9820, '\u4531', '\u77d3', '\u208e', (char) -8873, (char) -29176, (char) -18235, '\u7584', '\u2653',
                (char) -11455, (char) -29231, (char) -16764, '\u6b53', '\u240c', (char) -10560, (char) -31857, (char) -17340, '\u690f', '\u1bd5', (char) -11123, (char) -32424,
                (char) -19903, '\u6cc5', '\u1988', (char) -13742, (char) -30976, (char) -20029, '\u628d', '\u1f44', (char) -14331, (char) -1407, (char) -18484, '\u6001',
                '\u1d11', (char) -12339, (char) -1916, (char) -19136, '\u6612', '\u10c4', (char) -12863, (char) -427, (char) -21756, '\u65d3', '\u168c', (char) -15544,
                (char) -1009, (char) -20800, '\u5b95', '\u1444', (char) -16063, (char) -3136, (char) -21361, '\u5945', '\u0a41', (char) -15149, (char) -3708, (char) -24052,
                '\u5f08', '\u09cf', '\u3a88', (char) -2219, (char) -24568, '\u52c0', '\u0f8d', '\u3848', (char) -2789, (char) -22588, '\u50c1',
                '\u0d48', '\u3e15', 'F', '\u32a9', '\u65ee', (char) -26585, (char) -13467, (char) -590, '\u30f0', '\u6332', (char) -27031, (char) -14162,
                (char) -1036, '\u2e60', '\u616e', (char) -27729, (char) -14604, (char) -1696, '\u2c76', '\u5ea5', (char) -28174, (char) -15319, (char) -2202, '\u29a9',
                '\u5ce5', (char) -28892, '\u0703', '\u35f4', '\u62b4', (char) -24727, (char) -13260, (char) -1370, '\u37a1', '\u6463', (char) -28366,
                (char) -12302, (char) -849, '\u2968', '\u6621', (char) -27482, (char) -15987, (char) -457, '\u2b15', (char) -21942, (char) -26459, (char) -12305, '\u3239',
                '\u6164', '\u57a2', (char) -25873, (char) -14080, '\u3c6e', '\u62b2', '\u51d8', (char) -31681, (char) -13468, '\u39b9', '\u6cee',
                'D', '\u3284', '\u65cc', (char) -26593, (char) -13498, (char) -624, '\u30df', '\u630b', (char) -27067, (char) -14183, 'A', '\u3285',
                '\u65d3', (char) -2451, (char) -15188, (char) -27667, 'P', '\u328b', '\u65c3', (char) -26605, (char) -13513, (char) -624, '\u30e1', '\u6324',
                (char) -27036, (char) -14167, (char) -1042, '\u2e27', 'S', '\u3293', '\u65df', (char) -26613, (char) -13519, (char) -634, '\u30c5', '\u630e',
                (char) -27069, (char) -14112, (char) -1052, '\u2e2f', '\u6165', (char) -27725, (char) -14610, (char) -1689, '\u2c74', '\u5ee0', (char) -28187, (char) -15304,
                (char) -2199, '\u29b3', '\u5cf4', (char) -28831, 'k', '\u32f1', '\u65f3', (char) -10096, (char) -5622, (char) -17123, '\u40e4', '\u139e',
                '\u2555', (char) -6120};
        decodeKey = -1727325088523799872L;
    }

    // Rebuilds a name from encodedData; the rotation parity selects the variant.
    private static String decodeName(byte length, short seed, int offset) {
        int next = rotationA + 27;
        rotationB = next % 128;
        byte[] data = encodedData;
        byte[] out;
        int value;
        int index;
        int last;
        if (next % 2 == 0) {
            value = 72 >> seed;
            out = new byte[length + 25];
            index = offset + 109;
            last = length + 25 + 62;
        } else {
            value = 115 - seed;
            out = new byte[length + 4];
            index = offset + 4;
            last = length + 4 - 1;
        }
        if (data == null) {
            value = last - index - 3;
            index++;
        }
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // new String(out, 0) uses the constructor with a high byte of 0, so each byte
                // becomes one char holding its unsigned value from 0 to 255.
                return new String(out, 0);
            }
            // Each next byte is the previous value minus the next encodedData entry minus 3; with
            // a value of 10 and an entry of 2, the next byte is 5.
            value = value - data[index] - 3;
            index++;
            pos++;
            rotationB = (rotationA + 97) % 128;
        }
    }

    private static String decodeString(int offset, char key, int length) {
        int next = rotationB + 49;
        rotationA = next % 128;
        char[] buf = new char[length];
        int i = next % 2 != 0 ? 1 : 0;
        for (; i < length; i++) {
            // Each char is the table char XORed with the low 16 bits of decodeKey * i and with
            // key; at i = 0 the product is zero, so only key applies.
            buf[i] = (char) (decodeTable[offset + i] ^ (decodeKey * i) ^ key);
            rotationA = (rotationB + 15) % 128;
        }
        return new String(buf);
    }

    /**
     * Fills encodedData, which decodeName reads, so it must run before any decodeName call; the
     * static initializer runs it right after initDecodeTables.
     */
    private static void initKeyBytes() {
        int next = rotationA + 51;
        rotationB = next % 128;
        encodedData = new byte[]{89, 53, 54, -33, -16, 7, -17, 0, 3, 2, 51, -72, 11, -1, -21, 0, 6, -14, -8, 72, -64, 3, -23,
                3, -4, 2, -6, 10, 52, -32, -29, -23, 38, -24, -16, 2, 9, -16, 6, -12, -9, 5, -16, 45, -40, -11, 18,
                -14, 0, 2, 0, -22, 12, -2, 28, -54, 18, -5, -14, -7, 8, -9, -2, 6, -24, 18, -26, 71, -56, -18, -10,
                6, -7, 2, 62, -24, -41, -10, 5, 0, -16, 6, -24, 18, -26, 71, -56, -18, -10, 6, -7, 2, 62, -32, -29,
                -23, 47, -33, -12, 6, -16, 14, -22, 2, -6, -14, 38, -38, -8, 10, -14, 6, -24, 18, 48, -72, 11, -1,
                -21, 0, 6, -14, -8, 72, -40, -21, -1, -21, 0, 10, 16, -18, -16, 7, -14, -1, -6, 11, -6, 6, -24, 18,
                -26, 71, -56, -18, -10, 6, -7, 2, 62, -72, 0, 8, -1, 50, -30, -48, 35, -20, -20, 14, -15, 5, -18,
                12, -16, 28, -32, 8, -1, -16, 7, -17, 0, 3, 2, 51, -72, 11, -1, -21, 0, 6, -14, -8, 72, -64, 3, -23,
                3, -4, 2, -6, 10, 52, -32, -29, -23, 38, -37, 0, -8, 12, -1, -20, 8, -9, -2, 71, -33, -54, 9, -6, 5,
                -4, -16, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -72, 0, 8, -1, 50, -22, -46, 2, -11,
                -6, 6, -14, 9, -8, 26, -20, -20, 14, -15, 5, -18, 12, -16, 28, -32, 8, -1, 11, -18, 44, -44, -9, -1,
                -10, -8, 2, -14, -1, -18, 38, -29, -23, 11, -18, 40, -40, -11, 18, -14, 0, 2, 0, -22, 12, -2, 31,
                -58, 52, -42, -9, -1, 5, -18, -1, 6, 3, 27, -44, -7, 0, 0, -3, -4, 5, -12, -9, 6, -24, 18, 48, -72,
                11, -1, -21, 0, 6, -14, -8, 72, -32, -29, -23, 35, -36, 2, -6, 10, 6, -24, 18, 48, -72, 11, -1, -21,
                0, 6, -14, -8, 72, -32, -29, -23, -1, -12, 6, -16, 14, -22, 12, 23, -29, -23, 11, -18, 28, -33, 11,
                -16, 46, -55, -2, 9, 0, -12, -9, 8, 3, -1, -22, 8, -9, -2, 25, -22, -15, -7, 9, -12, 10, -2, 11,
                -18, 47, -45, -6, 9, -11, 27, -37, 8, -4, -17, 11, -18, 44, -44, 8, -18, -10, 6, -7, 8, -9, -2, 27,
                -20, -6, -3, -8, -8, 4, -15, -22, 9, -6, 5, -1, -18, 40, -40, -8, -4, 16, -16, 8, -5};
        ctrSeed = next % 2 == 0 ? 1738 : 227;
        int check = rotationB + 85;
        rotationA = check % 128;
        if (check % 2 != 0) {
            int crash = 75 / 0;
        }
    }

    static {
        // The tables come first because the id and IV lines below decode from them.
        initDecodeTables();
        initKeyBytes();

        // Both ids are the default-charset bytes of the decoded strings; the same arrays serve
        // every put and get, so the store keys stay the same for the life of the class.
        callerKeyId = decodeString(386, '\0', 3).intern().getBytes();
        sessionKeyId = decodeString(389, '\ud8fb', 7).intern().getBytes();
        rotationA = (rotationB + 63) % 128;
        IvParameterSpec spec;
        try {
            try {
                // The IV is built by reflection: a class named by decodeName is constructed with
                // the fixed 16-byte array, and the result is cast to IvParameterSpec.
                spec = (IvParameterSpec) Class.forName(decodeName((byte) -encodedData[30], (byte) encodedData[36], (short) 135))
                        .getDeclaredConstructor(byte[].class)
                        .newInstance(new Object[]{new byte[]{-66, -23, -82, 116, -49, -121, -64, 65,
                                -17, 74, 61, -124, 40, -127, 22, -16}});
            } catch (Throwable t) {
                // Unwraps the exception that reflection wraps around the real one, so outer catch
                // clauses see the underlying type; a throwable without a cause is rethrown as it
                // is. Every reflective call below repeats this pattern.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
        } catch (Throwable undeclared) {
            // Any failure here escapes the static initializer, so the class fails to initialize
            // and neither the ids nor the IV become usable.
            throw sneakyThrow(undeclared);
        }
        ivSpec = spec;
        instance = null;
        int next = rotationB + 69;
        rotationA = next % 128;
        if (next % 2 != 0) {
            int crash = 90 / 0;
        }
    }

    ////////////////////////////////
    ////////  OBFUSCATED END  //////
    ////////////////////////////////

    private FingerprintAuthProvider() throws DataStorageException {
        // The KeyBlobStore session is opened before the two stores; if either openStore throws
        // DataStorageException, the constructor fails and getInstance leaves instance null.
        KeyBlobStore.openSession();
        // Two fixed names from decodeString select the stores, so the singleton always opens the
        // same pair.
        primarySession = SecureStoreFactory.openStore(decodeString(0, '\0', 12).intern());
        secondarySession = SecureStoreFactory.openStore(decodeString(12, '\u086e', 12).intern());
    }

    /**
     * Creates the singleton on first use; a constructor failure propagates and nothing is cached.
     */
    public static FingerprintAuthProvider getInstance() throws DataStorageException {
        rotationA = (rotationB + 11) % 128;
        if (instance == null) {
            instance = new FingerprintAuthProvider();
        }

        rotationA = (rotationB + 59) % 128;
        return instance;
    }

    /**
     * Builds a cipher for the given direction from secretKey and the shared ivSpec. A static
     * factory on a class named at run time takes the transformation string, and a second
     * reflective call initializes the result with direction, key and IV. Algorithm, padding, key
     * and parameter errors from either step are collected in failure. One kind among them,
     * recognized by a run-time class check, becomes FpAuthProviderPermanentlyDisabledException;
     * every other kind becomes DataStorageException.
     */
    @MK
    private Cipher createCipher(int direction, SecretKey secretKey) throws DataStorageException, FpAuthProviderPermanentlyDisabledException {
        try {
            rotationA = (rotationB + 69) % 128;
            Exception failure;
            try {
                String transformation = decodeString(79, '\u63a7', 20).intern();
                Cipher cipher;
                try {
                    cipher = (Cipher) Class.forName(decodeName((byte) -encodedData[162], (byte) encodedData[36], (short) (encodedData[36] | 0x32)))
                            .getMethod(decodeName((byte) encodedData[5], (byte) encodedData[52], (short) (encodedData[52] | 0x191)), String.class)
                            .invoke(null, transformation);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                IvParameterSpec spec = ivSpec;
                rotationA = (rotationB + 117) % 128;
                try {
                    Class.forName(decodeName((byte) -encodedData[162], (byte) encodedData[36], (short) (encodedData[36] | 0x32)))
                            .getMethod(decodeName((byte) encodedData[7], (byte) encodedData[27], (short) 260), int.class,
                                    Class.forName(decodeName((byte) (encodedData[101] - 1), (byte) encodedData[36], (short) 323)),
                                    Class.forName(decodeName((byte) -encodedData[200], (byte) encodedData[36], (short) 213)))
                            .invoke(cipher, direction, secretKey, spec);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                rotationB = (rotationA + 81) % 128;

                return cipher;
            } catch (NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                failure = e;
            }

            // The class to test against is looked up by name here; if that lookup fails, the
            // ClassNotFoundException leaves through sneakyThrow instead of either wrapped
            // exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Class.forName(decodeName((byte) -encodedData[68], (byte) encodedData[46], (short) encodedData[7])).isInstance(failure)) {
                Logger.debugLog(decodeString(99, '\0', 24).intern(), decodeString(123, '\0', 86).intern());
                throw new FpAuthProviderPermanentlyDisabledException(decodeString(209, '\u4561', 69).intern());
            }
            throw new DataStorageException(failure);
        } catch (Throwable undeclared) {
            // Rethrows whatever escaped, including the two exceptions thrown above, unchanged and
            // without a throws clause for the checked ones.
            throw sneakyThrow(undeclared);
        }
    }

    // True only if both stores exist.
    static boolean isSessionReady() throws DataStorageException {
        int next = rotationA + 97;
        rotationB = next % 128;
        boolean ready;
        if (next % 2 != 0) {
            // getInstance may construct the singleton here, so a first call can open the stores
            // and throw DataStorageException.
            getInstance();
            ready = instance.primarySession.exists();
        } else {
            getInstance();
            ready = instance.primarySession.exists();
            int length = ((Object[]) null).length;
        }
        // The secondary store is checked only when the primary already exists.
        if (ready) {
            if (instance.secondarySession.exists()) {
                rotationA = (rotationB + 117) % 128;
            } else {
                ready = false;
            }
        }
        int after = rotationB + 97;
        rotationA = after % 128;
        if (after % 2 != 0) {
            int crash = 63 / 0;
        }
        return ready;
    }

    /**
     * Called only from receive, where password is the bytes decrypted from the blob; at
     * registration storeCallerKey unlocked the same store with the plain asset bytes.
     */
    @MK
    private byte[] readCallerKey(byte[] password) throws DataStorageException {
        // Returns the value stored under callerKeyId; the argument is only passed to unlock.
        // Proceeds only when primarySession.exists() is true, otherwise throws
        // DataStorageException.
        int next = rotationB + 11;
        rotationA = next % 128;
        // An odd sum throws NullPointerException after the exists() call.
        if (next % 2 != 0) {
            primarySession.exists();
            throw new NullPointerException();
        }
        if (primarySession.exists()) {
            byte[] callerKey;
            try {
                primarySession.unlock(password);
                callerKey = primarySession.get(callerKeyId);
            } finally {
                // Lock runs even if unlock or get throws.
                primarySession.lock();
            }
            rotationA = (rotationB + 53) % 128;
            return callerKey;
        } else {
            throw new DataStorageException();
        }
    }

    /**
     * Registration path shared by send and register. After the license checks it clears both
     * stores, generates a new keystore key and builds a cipher from it. It then runs the asset
     * bytes through the cipher and stores the caller key and the cipher output. Devices below API
     * level M get UnsupportedDeviceException instead.
     */
    private void runAuthentication(DdlByteArray callerSessionKey) throws AbstractDdlException {

        // These checks run before anything is cleared, so a failing check leaves both stores as
        // they were.
        LicenseGuard.verifyEnvironment();
        LicenseGuard.verifyLicense(15000l);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int next = rotationB + 77;
            rotationA = next % 128;
            byte[] plainSessionKey = null;
            byte[] encryptedSessionKey = null;

            // the rotation parity picks the cipher mode and whether the stores are cleared on failure
            boolean encrypting = next % 2 == 0;
            Throwable failure = null;
            try {
                // Both stores are emptied before the new key is generated, so the old entries are
                // gone even if a later step fails.
                secondarySession.clear();
                primarySession.clear();
                Cipher cipher = createCipher(encrypting ? Cipher.ENCRYPT_MODE : 0, generateFingerprintKey());
                // plainSessionKey serves twice: as the cipher input and as the password for
                // primarySession in storeCallerKey.
                plainSessionKey = KeyBlobStore.readAssetBytes();
                try {
                    // The cipher processes plainSessionKey through a one-argument byte[] method
                    // found by name; its result, cast to byte[], is the blob that goes into
                    // secondarySession.
                    encryptedSessionKey = (byte[]) Class.forName(decodeName((byte) -encodedData[162], (byte) encodedData[36], (short) (encodedData[36] | 0x32)))
                            .getMethod(decodeName((byte) encodedData[8], (byte) -encodedData[162], (short) 101), byte[].class)
                            .invoke(cipher, new Object[]{plainSessionKey});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // storeCallerKey runs before storeWrappedKey, and both finish before
                // DdlCodec.wipeAll receives the arrays they read.
                storeCallerKey(plainSessionKey, callerSessionKey);
                storeWrappedKey(encryptedSessionKey);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                // Cipher block and padding errors are reported as DataStorageException; any other
                // throwable is kept as it is.
                failure = new DataStorageException(e);
            } catch (Throwable t) {
                failure = t;
            }
            // Runs on success and on failure, since it sits after the try; either array may still
            // be null if an earlier step failed.
            DdlCodec.wipeAll(plainSessionKey, encryptedSessionKey);
            if (failure == null) {
                return;
            }
            if (encrypting) {
                secondarySession.clear();
                primarySession.clear();
            }
            // The saved failure is rethrown unchanged through sneakyThrow, whether it is checked
            // or not.
            throw sneakyThrow(failure);
        } else {
            throw new UnsupportedDeviceException(decodeString(24, '\u8451', 55).intern());
        }
    }

    /**
     * Opens the keystore named by the store-type string that one branch of generateFingerprintKey
     * also uses and loads it with a null parameter. It then reads, with a null password, the entry
     * under the alias generateFingerprintKey writes, and casts the result to SecretKey. Keystore,
     * I/O, algorithm, certificate and recovery errors become DataStorageException.
     */
    private SecretKey loadSecretKey() throws DataStorageException {
        try {
            rotationB = (rotationA + 11) % 128;
            try {
                String storeType = decodeString(319, '\uaa0b', 15).intern();
                rotationB = (rotationA + 55) % 128;
                Object keyStore;
                try {
                    keyStore = Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[5], (byte) encodedData[52], (short) (encodedData[52] | 0x191)), String.class)
                            .invoke(null, storeType);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[7], (byte) encodedData[5], (short) 132), KeyStore.LoadStoreParameter.class)
                            .invoke(keyStore, new Object[]{null});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                String entryAlias = decodeString(334, '\0', 10).intern();
                Object key;
                try {
                    key = Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[9], (byte) encodedData[52], (short) 263), String.class, char[].class)
                            .invoke(keyStore, entryAlias, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                return (SecretKey) key;
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e) {
                throw new DataStorageException(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Creates a new secret key and saves it in the keystore. A generator from a static factory is
     * initialized with 256 and a freshly constructed parameter object, then produces the key. A
     * builder constructed with 3 is configured by a chain of calls, and the last product supplies
     * the protection parameter used when the entry is written. The entry goes under the alias
     * loadSecretKey reads, so startFingerprintScan later loads from that alias.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private SecretKey generateFingerprintKey() throws UnsupportedDeviceException {
        try {
            int next = rotationA + 51;
            rotationB = next % 128;
            try {
                String str = next % 2 == 0 ? decodeString(19566, '\uaa0b', 44) : decodeString(319, '\uaa0b', 15);
                str = str.intern();
                rotationA = (rotationB + 41) % 128;
                Object keyStore;
                try {
                    keyStore = Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[5], (byte) encodedData[52], (short) (encodedData[52] | 0x191)), String.class)
                            .invoke(null, str);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                rotationA = (rotationB + 51) % 128;
                try {
                    // The keystore is loaded with a null LoadStoreParameter before any entry is
                    // written.
                    Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[7], (byte) encodedData[5], (short) 132), KeyStore.LoadStoreParameter.class)
                            .invoke(keyStore, new Object[]{null});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                String algorithm = decodeString(344, '\0', 3).intern();
                rotationA = (rotationB + 63) % 128;
                Object keyGenerator;
                try {
                    keyGenerator = Class.forName(decodeName((byte) -encodedData[14], (byte) encodedData[36], (short) (encodedData[36] | 0x44)))
                            .getMethod(decodeName((byte) encodedData[5], (byte) encodedData[52], (short) (encodedData[52] | 0x191)), String.class)
                            .invoke(null, algorithm);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                rotationB = (rotationA + 23) % 128;
                Object generatorParameter;
                try {
                    // The parameter object comes from the no-argument constructor of a class named
                    // at run time.
                    generatorParameter = Class.forName(decodeName((byte) -encodedData[51], (byte) encodedData[36], (short) (encodedData[36] | 0x62)))
                            .getDeclaredConstructor().newInstance();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    Class.forName(decodeName((byte) -encodedData[14], (byte) encodedData[36], (short) (encodedData[36] | 0x44)))
                            .getMethod(decodeName((byte) encodedData[7], (byte) encodedData[27], (short) 260), int.class,
                                    Class.forName(decodeName((byte) -encodedData[51], (byte) encodedData[36], (short) (encodedData[36] | 0x62))))
                            .invoke(keyGenerator, 256, generatorParameter);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                SecretKey secretKey;
                try {
                    secretKey = (SecretKey) Class.forName(decodeName((byte) -encodedData[14], (byte) encodedData[36], (short) (encodedData[36] | 0x44)))
                            .getMethod(decodeName((byte) encodedData[5], (byte) encodedData[52], (short) 339))
                            .invoke(keyGenerator);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Object entryBuilder;
                try {
                    entryBuilder = Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                            .getDeclaredConstructor(int.class).newInstance(3);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                String mode = decodeString(347, '\uf62e', 3);

                mode = mode.intern();
                rotationA = (rotationB + 43) % 128;
                Object stepOne;
                try {
                    // Each builder call is invoked on the result of the previous one: stepOne on
                    // entryBuilder, stepTwo on stepOne, stepThree on stepTwo.
                    stepOne = Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                            .getMethod(decodeName((byte) encodedData[36], (byte) encodedData[7], (short) (encodedData[7] | 0x179)), String[].class)
                            .invoke(entryBuilder, new Object[]{new String[]{mode}});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Object stepTwo;
                try {
                    stepTwo = Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                            .getMethod(decodeName((byte) encodedData[373], (byte) encodedData[7], (short) (encodedData[7] | 0x15d)), boolean.class)
                            .invoke(stepOne, true);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }

                String sub = decodeString(350, '\0', 12);

                sub = sub.intern();
                Object stepThree;
                try {
                    stepThree = Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                            .getMethod(decodeName((byte) -encodedData[6], (byte) encodedData[7], (short) (encodedData[7] | 0x185)), String[].class)
                            .invoke(stepTwo, new Object[]{new String[]{sub}});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // This extra call is made only from API level N upward; its return value is
                // dropped, so only its effect on stepThree matters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                                .getMethod(decodeName((byte) encodedData[285], (byte) encodedData[7], (short) (encodedData[7] | 0x10c)), boolean.class)
                                .invoke(stepThree, false);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }

                String entryAlias = decodeString(334, '\0', 10);

                entryAlias = entryAlias.intern();
                // The generated key is wrapped in a standard SecretKeyEntry for storing.
                KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
                Object protectionParams;
                try {
                    // A no-argument call on stepThree yields the protection parameter passed along
                    // with the entry.
                    protectionParams = Class.forName(decodeName((byte) (encodedData[259] - 1), (byte) encodedData[46], (short) 167))
                            .getMethod(decodeName((byte) -encodedData[13], (byte) -encodedData[6], (short) ((byte) -encodedData[6] | 0x188)))
                            .invoke(stepThree);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    Class.forName(decodeName((byte) encodedData[46], (byte) encodedData[36], (short) 302))
                            .getMethod(decodeName((byte) encodedData[411], (byte) encodedData[7], (short) (encodedData[7] | 0xfd)),
                                    String.class, KeyStore.Entry.class, KeyStore.ProtectionParameter.class)
                            .invoke(keyStore, entryAlias, entry, protectionParams);

                    // The key is returned only after the entry is written; a failed write throws
                    // instead.
                    return secretKey;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
                // Checked keystore setup errors are reported here as UnsupportedDeviceException,
                // while loadSecretKey reports the same kinds as DataStorageException.
                throw new UnsupportedDeviceException(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Saves the cipher output in secondarySession under sessionKeyId, unlocking with the bytes
     * from KeyBlobStore.readKeyBytes; the outer finally wipes that copy even when unlock or put
     * throws.
     */
    @MK
    private void storeWrappedKey(byte[] key) throws DataStorageException {
        rotationB = (rotationA + 97) % 128;
        byte[] plainKey = KeyBlobStore.readKeyBytes();
        try {
            secondarySession.unlock(plainKey);
            try {
                secondarySession.put(sessionKeyId, key);
            } finally {
                // Lock runs whether or not put succeeds.
                secondarySession.lock();
            }
            rotationB = (rotationA + 63) % 128;
        } finally {
            DdlCodec.wipeAll(plainKey);
        }
    }

    /**
     * Reverse of storeWrappedKey. Proceeds only when secondarySession.exists() is true, otherwise
     * throws DataStorageException with a fixed message.
     */
    private byte[] unwrapStoredKey() throws DataStorageException {
        rotationB = (rotationA + 57) % 128;
        if (secondarySession.exists()) {
            byte[] encryptedKey;
            // The unlock bytes are read only after exists() returns true, and they are wiped
            // whether or not unlock or get throws.
            byte[] plainKey = KeyBlobStore.readKeyBytes();
            try {
                secondarySession.unlock(plainKey);
                try {
                    encryptedKey = secondarySession.get(sessionKeyId);
                } finally {
                    secondarySession.lock();
                }
            } finally {
                DdlCodec.wipeAll(plainKey);
            }
            rotationB = (rotationA + 27) % 128;
            return encryptedKey;
        } else {
            throw new DataStorageException(decodeString(362, '\0', 24).intern());
        }
    }

    /**
     * Writes the caller's session key under callerKeyId in primarySession. The local copy is wiped
     * before lock, so whatever put needs must already be taken by then.
     */
    @MK
    private void storeCallerKey(byte[] password, DdlByteArray sessionKey) throws DataStorageException {
        rotationA = (rotationB + 117) % 128;
        byte[] sessionKeyBytes = sessionKey.toByteArray();
        try {
            // password here is the plain asset bytes from runAuthentication, while receive later
            // unlocks the same store with the decrypted blob.
            primarySession.unlock(password);
            primarySession.put(callerKeyId, sessionKeyBytes);
        } finally {
            DdlCodec.wipeAll(sessionKeyBytes);
            primarySession.lock();
        }
        int next = rotationA + 123;
        rotationB = next % 128;
        // An even sum throws NullPointerException after the store is locked.
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // --- Implementation of AuthenticationProviderFp --- //

    public boolean isHardwareSupported() {
        rotationA = (rotationB + 9) % 128;
        // Answers from FingerprintAuthenticator for the application context; neither the stores
        // nor the keystore are touched.
        boolean rv = FingerprintAuthenticator.getInstance(AppContext.getInstance().getContext()).isFingerprintAvailable();
        rotationB = (rotationA + 51) % 128;
        return rv;
    }

    public void cancelFingerprintScan() {
        int next = rotationB + 17;
        rotationA = next % 128;
        // Cancels through the same authenticator; cryptoObject is left as it is, so a receive
        // after a cancelled scan still finds a cipher.
        FingerprintAuthenticator.getInstance(AppContext.getInstance().getContext()).cancel();
        if (next % 2 != 0) {
            int crash = 13 / 0;
        }
    }

    /**
     * Prepares the cipher receive will use: after the license checks it loads the keystore key,
     * builds a decrypt cipher with ivSpec, keeps it in cryptoObject and starts the authenticator
     * with it and the callback. The field is assigned only after createCipher succeeds, so a
     * failure leaves any earlier cryptoObject in place.
     */
    @MK
    public void startFingerprintScan(AuthenticationProviderFp.Callback callback) throws AbstractDdlException {
        LicenseGuard.verifyEnvironment();
        LicenseGuard.verifyLicense(15000l);

        cryptoObject = new FingerprintManager.CryptoObject(createCipher(Cipher.DECRYPT_MODE, loadSecretKey()));
        FingerprintAuthenticator.getInstance(AppContext.getInstance().getContext()).authenticate(callback, cryptoObject);
        int next = rotationB + 123;
        rotationA = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    // --- ResponseChannel implementation --- //

    @MK
    @Override
    public void send(DdlByteArray key) throws AbstractDdlException {
        int next = rotationB + 101;
        rotationA = next % 128;
        // Runs the same registration flow as register, taking the key directly instead of
        // extracting it from a provider.
        runAuthentication(key);
        if (next % 2 != 0) {
            int crash = 44 / 0;
        }
    }

    /**
     * Decrypts the blob from secondarySession with the scan's cipher, then returns the value
     * readCallerKey reads from primarySession. Without a prior startFingerprintScan it throws
     * GeneralException.
     */
    @MK
    @Override
    public DdlByteArray receive() throws AbstractDdlException {
        try {
            rotationB = (rotationA + 21) % 128;

            LicenseGuard.verifyEnvironment();
            LicenseGuard.verifyLicense(15000l);

            if (cryptoObject != null) {
                byte[] plainSessionKey = null;
                byte[] callerSessionKey = null;
                byte[] encryptedTransportKey = null;

                Cipher cipher = cryptoObject.getCipher();
                DdlByteArray rv;
                try {
                    // The blob comes out of secondarySession first; the scan's cipher turns it
                    // back into the bytes used as primarySession's password.
                    encryptedTransportKey = unwrapStoredKey();
                    try {
                        plainSessionKey = (byte[]) Class.forName(decodeName((byte) -encodedData[162], (byte) encodedData[36], (short) (encodedData[36] | 0x32)))
                                .getMethod(decodeName((byte) encodedData[8], (byte) -encodedData[162], (short) 101), byte[].class)
                                .invoke(cipher, new Object[]{encryptedTransportKey});
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    callerSessionKey = readCallerKey(plainSessionKey);
                    // rv is built before the finally block wipes callerSessionKey.
                    rv = new DdlByteArray(callerSessionKey);
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    // Block and padding errors from the cipher become GeneralException with a
                    // fixed message.
                    throw new GeneralException(decodeString(302, '\u0746', 17).intern(), e);
                } finally {
                    // Wipes all three arrays and drops cryptoObject whether or not decryption
                    // succeeded, so a new scan is needed before the next receive.
                    DdlCodec.wipeAll(plainSessionKey, encryptedTransportKey, callerSessionKey);
                    cryptoObject = null;
                }
                int next = rotationA + 55;
                rotationB = next % 128;
                if (next % 2 == 0) {
                    int crash = 78 / 0;
                }

                return rv;
            } else {
                throw new GeneralException(decodeString(278, '\0', 24).intern());
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void reset() throws DataStorageException {
        rotationB = (rotationA + 95) % 128;
        // Empties both stores in the same order runAuthentication does; the keystore entry and
        // cryptoObject are not touched.
        secondarySession.clear();
        primarySession.clear();
        int next = rotationB + 15;
        rotationA = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public void register(AuthenticationProvider authProvider) throws AbstractDdlException {
        int next = rotationB + 119;
        rotationA = next % 128;
        // The provider's bytes, taken through AuthProviders.extractBytes, become the caller key
        // that runAuthentication stores.
        runAuthentication(AuthProviders.extractBytes(authProvider));
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the cast is not checked at run
        // time and the original throwable propagates. The RuntimeException return type only lets
        // callers write throw sneakyThrow(x); nothing is ever returned.
        throw (T) thrown;
    }
}
