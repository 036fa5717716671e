/*
 * Groups static byte helpers for the DDL transport code: XOR with a repeating key, hashing, random
 * bytes, cipher calls handed to CipherUtil and NativeBuffers, and overwriting buffers with random
 * data once they are no longer needed. Methods that take a DdlByteArray copy its bytes out, work
 * on the copy and overwrite that copy in a finally block, so the caller keeps the input and owns
 * the returned array. IOExceptions from the helpers are logged, then turned into a
 * GeneralException or a null result. Log texts, error texts and reflective class and method names
 * come from decodeChars and decodeBytes, which read tables set up when the class is initialised.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.medl.MK;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;

/*
 * Holds common low level constants, variables and utility functions.
 */
public class DdlCodec {

    /*
     * Applies XOR over the array's bytes with a repeating key
     */
    @MK
    public static DdlByteArray applyXor(DdlByteArray dataArray, byte[] xorKey) {
        // A null array gives null; otherwise the bytes are copied out, XORed through xorBytes and
        // wrapped in a new DdlByteArray.
        if (dataArray != null) {
            byte[] dataOnWhichXorToBeApplied = dataArray.toByteArray();
            byte[] result = null;
            try {
                result = xorBytes(dataOnWhichXorToBeApplied, xorKey);
                DdlByteArray resultArray = new DdlByteArray(result);
                return resultArray;
            } finally {
                // Runs whether or not xorBytes throws; a result still null is skipped by
                // wipeBuffer, and on success both the extracted copy and the raw XOR output are
                // overwritten with random bytes after the wrapper has been built from them.
                wipeAll(dataOnWhichXorToBeApplied, result);
            }
        }
        return null;
    }

    /*
     * Obtains an instance by reflection, initialises it with 2048 and returns the object it produces
     */
    @MK
    public static Object generateCryptoObject() throws GeneralException {
        try {
            String algorithm = decodeChars(261, '\0', 3).intern();
            // The class, and each method looked up below, is found by a name built by decodeBytes,
            // so a wrong table entry shows up here as ClassNotFoundException or
            // NoSuchMethodException.
            Class<?> factoryClass = Class.forName(decodeBytes(staticData[12], staticData[12], (byte) (staticData[12] + 3)));
            // The first lookup takes one String and is invoked with a null receiver, so it must be
            // static; it is called with the 3-char algorithm text and returns the object used by
            // the next two calls.
            Object factory = factoryClass
                    .getMethod(decodeBytes((byte) (beta | 0x11), (byte) (beta | 0x29), staticData[12]), String.class)
                    .invoke(null, algorithm);
            // An instance method taking an int is invoked on that object with 2048 before the
            // object is asked for its result.
            factoryClass.getMethod(decodeBytes(staticData[21], (byte) (staticData[21] | 0x21), (byte) beta), int.class)
                    .invoke(factory, 2048);
            return factoryClass.getMethod(decodeBytes((byte) (beta | 0xd), staticData[18], staticData[12]))
                    .invoke(factory);
        } catch (Throwable thrown) {
            // reflective calls wrap the real exception
            Throwable cause = thrown.getCause() != null ? thrown.getCause() : thrown;
            // Only a missing algorithm becomes a GeneralException; any other cause, checked or
            // not, is rethrown unchanged through throwUnchecked.
            if (cause instanceof NoSuchAlgorithmException) {
                throw new GeneralException(decodeChars(264, '\u9724', 29).intern());
            }
            throw DdlCodec.<RuntimeException>throwUnchecked(cause);
        }
    }

    /**
     * Wipes every non-null value, then clears the map, so the map must be mutable; keys are left
     * as they are.
     */
    @MK
    public static void wipeValues(Map<?, DdlByteArray> map) {
        if (null != map) {
            for (DdlByteArray array : map.values()) {
                if (null != array)
                    array.wipe();
            }
            map.clear();
        }
    }

    /**
     * Allocates the array and fills it through wipeBuffer, so the contents are random bytes, not
     * zeros; a negative length throws NegativeArraySizeException.
     */
    @MK
    public static byte[] newRandomBuffer(int length) {
        byte[] result = new byte[length];
        wipeBuffer(result);
        return result;
    }

    /**
     * Returns null, after logging, when CipherUtil reports an IOException, so callers must check
     * the result.
     */
    @MK
    @Nullable
    public static byte[] hashBytes(byte[] dataToBeHashed) {
        byte[] result = null;
        try {
            result = CipherUtil.hashBytes(dataToBeHashed);
        } catch (IOException ex) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(239, '\0', 22).intern());
            return null;
        }
        return result;
    }

    /**
     * Overwrites the buffer in place with fresh random bytes; null is ignored, and a failed random
     * generation, which generateRandomBytes reports as null, becomes a RuntimeException rather
     * than leaving the data untouched.
     */
    @MK
    private static void wipeBuffer(byte[] data) {
        if (null != data) {
            byte[] tempArray = generateRandomBytes(data.length);
            if (tempArray != null)
                System.arraycopy(tempArray, 0, data, 0, data.length);
            else
                throw new RuntimeException();
        }
    }

    /**
     * Null elements and a null varargs array are both skipped, so callers can pass buffers that
     * were never assigned.
     */
    @MK
    public static void wipeAll(byte[]... buffers) {
        if (null != buffers) {
            for (byte[] buffer : buffers) {
                wipeBuffer(buffer);
            }
        }
    }

    /**
     * Each element is passed to wipeAll as a one-element varargs call, so null elements are
     * skipped too.
     */
    @MK
    public static void wipeCollection(Collection<byte[]> collection) {
        if (null != collection) {
            for (byte[] item : collection) {
                wipeAll(item);
            }
        }
    }

    /**
     * Passes the three arrays and a trailing 0 to CipherUtil.encryptWithIv; an IOException is
     * logged and rethrown as a GeneralException that keeps the original as its cause.
     */
    @MK
    public static byte[] unsealData(byte[] encryptedData,
                                    byte[] encryptionKey,
                                    byte[] secretData) throws AbstractDdlException {
        byte[] result = null;
        try {
            result = CipherUtil.encryptWithIv(encryptedData,
                    encryptionKey,
                    secretData,
                    0);
        } catch (IOException ex) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(66, '\0', 28).intern());
            throw new GeneralException(decodeChars(94, '\ucbe8', 23).intern(), ex);
        }
        return result;
    }

    @MK
    public static byte[] transformData(byte[] inputData,
                                       byte[] encryptionKey,
                                       byte[] secretData) throws AbstractDdlException {
        byte[] result = null;
        // Same error mapping as unsealData, using encryptWithKey.
        try {
            result = CipherUtil.encryptWithKey(inputData,
                    encryptionKey,
                    secretData,
                    0);
        } catch (IOException ex) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(15, '\u1a5e', 28).intern());
            throw new GeneralException(decodeChars(43, '\ua8a9', 23).intern(), ex);
        }
        return result;
    }

    /**
     * Null is ignored, so this can be called on a field that was never set.
     */
    @MK
    public static void wipeArray(DdlByteArray buffer) {
        if (null != buffer)
            buffer.wipe();
    }

    /**
     * The input must be non-null; a NullPointerException from toByteArray is not caught here,
     * though the finally still runs with a null copy, which wipeAll skips.
     */
    @MK
    public static byte[] transformArray(DdlByteArray dataArray,
                                        byte[] encryptionKey, byte[] secretData) throws AbstractDdlException {
        byte[] dataOnWhichEncryptionToBeApplied = null;
        byte[] result = null;
        try {
            dataOnWhichEncryptionToBeApplied = dataArray.toByteArray();
            // The decrypted result goes back to the caller unwiped, so the caller owns it and must
            // clear it.
            result = CipherUtil.decryptWithIv(dataOnWhichEncryptionToBeApplied,
                    encryptionKey,
                    secretData);

        } catch (IOException ex) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(172, '\0', 28).intern());
            throw new GeneralException(decodeChars(200, '\u1464', 27).intern(), ex);
        } finally {
            // Only the temporary copy is overwritten; the caller's DdlByteArray and the returned
            // array stay as they are.
            wipeAll(dataOnWhichEncryptionToBeApplied);
        }
        return result;
    }

    @MK
    public static byte[] xorBytes(byte[] dataOnWhichXorWillApplied, byte[] xorKey) {
        // Empty data returns an empty array without reading the key; for non-empty data the key
        // must be non-null and non-empty, or the modulo throws.
        if (dataOnWhichXorWillApplied == null) return null;
        byte xor[] = new byte[dataOnWhichXorWillApplied.length];
        for (int i = 0; i < dataOnWhichXorWillApplied.length; i++) {
            // The key repeats over the data: with 5 data bytes and a 2-byte key, key indices 0, 1,
            // 0, 1, 0 are used.
            xor[i] = (byte) (dataOnWhichXorWillApplied[i] ^ xorKey[i % xorKey.length]);
        }
        return xor;
    }

    @MK
    public static byte[] generateRandomBytes(int length) {
        byte[] randomBytes = null;
        try {
            // A failure gives null after logging, which wipeBuffer turns into an exception but
            // other callers must check.
            randomBytes = CipherUtil.randomBytes(length);
        } catch (IOException e) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(227, '\0', 12).intern());
        }
        return randomBytes;
    }

    @MK
    public static byte[] hashArray(DdlByteArray dataArray) {
        byte[] result = null;
        byte[] dataToBeHashed = null;
        try {
            dataToBeHashed = dataArray.toByteArray();
            // Uses NativeBuffers rather than CipherUtil; like hashBytes, an IOException gives a
            // null result, and a null dataArray throws before hashing.
            result = NativeBuffers.hashBytes(dataToBeHashed);
        } catch (IOException e) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(0, '\0', 15).intern());
        } finally {
            wipeAll(dataToBeHashed);
        }
        return result;
    }

    @MK
    public static byte[] encryptArray(DdlByteArray dataArray, byte[] encryptionKey, byte[] setCryptogram) throws AbstractDdlException {
        byte[] encrypt = null;
        byte[] dataOnWhichEncryptionToBeApplied = null;
        try {
            dataOnWhichEncryptionToBeApplied = dataArray.toByteArray();
            // Calls CipherUtil.decryptWithKey with the copied bytes, the key and setCryptogram;
            // errors map to GeneralException as in the other cipher helpers, and the copy is wiped
            // in finally.
            encrypt = CipherUtil.decryptWithKey(dataOnWhichEncryptionToBeApplied, encryptionKey, setCryptogram);
        } catch (IOException e) {
            Logger.debugLog(DdlCodec.class.getSimpleName(), decodeChars(117, '\u8d44', 28).intern());
            throw new GeneralException(decodeChars(145, '\0', 27).intern(), e);
        } finally {
            wipeAll(dataOnWhichEncryptionToBeApplied);
        }
        return encrypt;
    }

    /**
     * Filled by initCharTable during class initialisation and read by decodeChars, which indexes
     * it by offset plus position.
     */
    private static char[] staticTable = null;
    /**
     * Mixed into every char decodeChars produces; it is set together with staticTable in
     * initCharTable.
     */
    private static long staticSeed = 0L;
    /**
     * Read by decodeBytes as per-step increments and by generateCryptoObject for the size, offset
     * and key arguments it passes.
     */
    private static final byte[] staticData = {117, 8, -87, -5, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 32, 29, 23, -38, 20, 11, 12, -40, 33, 12, -6, 16, -14, 22, -2, 6, 1, 12, -6, 16, -14, 22, -12, -23, 29, 23, -38, 20, 11, 12, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5, 8, -2, 14, -8, -5, 14, 0, 20, -18};
    /**
     * Combined by bitwise OR with constants to form decodeBytes arguments in generateCryptoObject;
     * changing it changes which names are built.
     */
    private static int beta = 2;
    /**
     * Updated by decodeChars and decodeBytes as they run; the parity of these two counters selects
     * the start index in decodeChars.
     */
    private static int branchCounter = 0;
    private static int branchState = 1;

    static {
        // Must stay after the field declarations: static initialisers run in text order, so a
        // block placed earlier would have its tables reset to null and 0 by the field
        // initialisers.
        initCharTable();
        branchCounter = (branchState + 79) % 128;
    }

    // Decodes a run of the character table
    private static String decodeChars(int offset, char key, int length) {
        // branchState starts at 1 and branchCounter at 80. Each update adds an odd constant to the
        // other counter, so branchState stays odd, start stays 0 and every char is decoded.
        branchState = (branchCounter + 115) % 128;
        // Needs offset + length within staticTable, or an ArrayIndexOutOfBoundsException is
        // thrown.
        char[] chars;
        int start = 0;
        if (branchState % 2 == 0) {
            chars = new char[length];
            start = 1;
        } else {
            chars = new char[length];
        }
        branchCounter = (branchState + 109) % 128;
        if (branchCounter % 2 != 0) {
        }

        for (int i = start; i < length; i++) {
            // The long product is truncated to char, so only its low 16 bits matter; at i = 0 that
            // term is zero and the first char is just the table entry XOR key.
            chars[i] = (char) (staticTable[offset + i] ^ (i * staticSeed) ^ key);
        }
        return new String(chars);
    }

    // Decodes a string whose bytes are built as running sums over the data table
    private static String decodeBytes(short size, int offset, byte key) {
        // Size must be below 30: at 30 the length is 0 and the store before the length check
        // overflows, and above 30 the array size is negative.
        int length = 30 - size;
        byte[] data = staticData;
        int index = offset + 4;
        int value = key + 103;
        byte[] bytes = new byte[length];
        int position = 0;
        for (; ; ) {
            // Each stored byte is value truncated to 8 bits; the first is key + 103, so with key 0
            // the first byte is 103.
            bytes[position++] = (byte) value;
            if (position == length) {
                // This deprecated String constructor uses 0 as the high byte of each char, so
                // every char equals its unsigned byte value.
                return new String(bytes, 0);
            }
            // Each next byte is the previous value plus a staticData entry minus 3: from 103, an
            // entry of 5 makes the next byte 105.
            value = value + data[index] - 3;
            index++;
            branchCounter = (branchState + 59) % 128;
            if (branchCounter % 2 != 0) {
            }
            // With branchState odd, adding 83 leaves branchCounter even, so the next decodeChars
            // call still sees an odd branchState and decodes from index 0.
            branchCounter = (branchState + 83) % 128;
        }
    }

    /**
     * The cast to the type parameter is unchecked and vanishes at run time, so any Throwable,
     * including checked ones, is thrown without being declared; the RuntimeException return type
     * only lets callers write throw, and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Package-private and callable again; each call replaces staticTable with a new array and
     * resets staticSeed to the same value.
     */
    static void initCharTable() {
        staticTable = new char[]{'E', '\u497b', (char) -28064, (char) -9356, '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28415, (char) -9704,
                '\u2328', '\u6c28', (char) -19149, (char) -436, '\u1a1b', '\u5325', (char) -30658, (char) -16086, '\u3e08', '\u7753', (char) -21503, (char) -6897,
                '\u5236', (char) -29874, (char) -16319, '\u396e', '\u761f', (char) -20632, (char) -7070, '\u5d9a', (char) -29970, (char) -15454, '\u3892',
                '\u7196', (char) -20840, (char) -6246, '\u5ce8', (char) -27163, (char) -15633, '\u3bd0', '\u70da', (char) -22141, (char) -22292, (char) -7726, '\u3ac9',
                '\u73dd', (char) -29441, (char) -14940, '\u1ef6', '\u57f8', (char) -7999, '\u39b9', '\u72b6', (char) -29799, (char) -15131, '\u1db9',
                '\u56b9', (char) -4275, '\u384b', '\u7149', (char) -30085, (char) -15498, '\u1c74', '\u557b', (char) -4607, 'E', '\u497b', (char) -28064,
                (char) -9356, '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28400, (char) -9697, '\u2330', '\u6c41', (char) -19146, (char) -452,
                '\u47c4', (char) -28496, (char) -9731, '\u22c7', '\u6bc8', (char) -19258, (char) -572, '\u46b6', (char) -28741, (char) -10063, '\u218e', '\u6a84',
                (char) -19491, (char) -13395, (char) -32109, '\u5988', '\u109c', (char) -4162, (char) -22811, '\u7db7', '\u34b9', (char) -31872, '\u5af8',
                '\u11f7', (char) -5928, (char) -22620, '\u7ef9', '\u35f3', (char) -29684, '\u5b0a', '\u1208', (char) -5830, (char) -24521, '\u7f35',
                '\u363a', (char) -29376, (char) -29439, (char) -15297, '\u1f24', '\u5630', (char) -22254, (char) -8119, '\u3b1b', '\u7215', (char) -15060,
                '\u1c54', '\u575b', (char) -20876, (char) -7931, '\u3876', '\u7379', (char) -13682, '\u1df4', '\u54b8', (char) -20600, (char) -6516,
                '\u3982', '\u7080', (char) -13326, '\u02ff', '\u55f5', (char) -21302, (char) -6208, '\u3e99', 'E', '\u497b', (char) -28064, (char) -9356,
                '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28400, (char) -9697, '\u2330', '\u6c41', (char) -19150, (char) -451, '\u47ca',
                (char) -28496, (char) -9732, '\u22cc', '\u6bc8', (char) -19258, (char) -572, '\u46b6', (char) -28741, (char) -10063, '\u218e', '\u6a84', 'E',
                '\u497b', (char) -28064, (char) -9356, '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28400, (char) -9697, '\u2330', '\u6c41',
                (char) -19150, (char) -451, '\u47ca', (char) -28496, (char) -9731, '\u22c7', '\u6bc8', (char) -19258, (char) -572, '\u46b6', (char) -28741, (char) -10063,
                '\u218e', '\u6a84', (char) -19491, '\u1421', '\u5d1f', (char) -31228, (char) -12528, '\u3032', '\u7969', (char) -24005, (char) -5323,
                '\u5c0c', (char) -31372, (char) -12677, '\u3754', '\u7825', (char) -24234, (char) -5543, '\u53ae', (char) -31532, (char) -12903, '\u36a3',
                '\u7fac', (char) -24414, (char) -5728, '\u52d2', (char) -25633, (char) -13099, '\u35ea', '\u7ee0', 'E', '\u497b', (char) -28064, (char) -9356,
                '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28413, (char) -9708, '\u2324', 'E', '\u497b', (char) -28064, (char) -9356,
                '\u2456', '\u6d0d', (char) -18849, (char) -175, '\u4868', (char) -28414, (char) -9710, '\u2322', '\u6c5e', (char) -19136, (char) -440, '\u47a7',
                (char) -28428, (char) -9744, '\u22c5', '\u6bce', (char) -19257, (char) -567, 'R', '\u495a', (char) -28077, (char) -26783, (char) -8609, '\u0544',
                '\u4c50', (char) -19598, (char) -1495, '\u2175', '\u687e', (char) -8446, '\u0610', '\u4d0c', (char) -19418, (char) -1220, '\u2238',
                '\u6934', (char) -12092, '\u0794', '\u4eef', (char) -18987, (char) -818, '\u23b0', '\u6af2', (char) -11897, '\u1892', '\u4fdc',
                (char) -18763, (char) -593, '\u24be', '\u6baa'};
        // Set after the table so that decodeChars sees both values once class initialisation
        // finishes.
        staticSeed = -8687509607054554871L;
    }
}
