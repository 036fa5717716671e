/*
 * Keeps one key blob in a KeyValueStore. openSession opens the store, storeKey reads bytes through
 * NativeBuffers, clears any existing store and writes the bytes under a fixed entry name, and
 * readKeyBytes returns them. Every store access is unlocked with the password from
 * CipherKeys.decryptEncoded and locked again in a finally block. Entry and store names and
 * messages come from decodeString, which reads the fields set by initFields, and openSession must
 * run before the other store methods.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.medl.MK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class KeyBlobStore
{
	private static KeyValueStore secureStore;
	
    private static char[] map;
    private static int scramble;
    private static boolean isBackwards;
    private static boolean useChars;
    private static final byte[] keyBytes;

    static
   {
        // initFields must run first, because decodeString reads map, scramble and both flags.
        initFields();
        keyBytes = decodeString(null, null, 127, "").intern().getBytes();
    }

    static void initFields()
    {
        scramble = 49;
        isBackwards = true;
        useChars = true;
        map = new char[]{};
    }

    // Decodes the bytes of text, the chars of charText or the codes, depending on the flags
    static private String decodeString(int[] codes, String charText, int offset, String text)
    {
        byte[] bytes;
        try {
            bytes = text != null ? text.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw KeyBlobStore.<RuntimeException>sneakyThrow(e);
        }
        char[] chars = charText != null ? charText.toCharArray() : null;
        char[] table = KeyBlobStore.map;
        int shift = KeyBlobStore.scramble;
        // initFields sets isBackwards, so this branch runs: the bytes of text are read from last
        // to first, each plus offset indexes map, and shift is subtracted from the char found
        // there. For example, a byte of 3 with offset 127 reads table[130] and yields that char
        // minus 49. The other branches do the same with chars or codes but subtract offset.
        if (isBackwards) {
            char[] out = new char[bytes.length];
            for (int k = 0; k < out.length; k++) {
                out[k] = (char)(table[bytes[bytes.length-1-k] + offset] - shift);
            }
            return new String(out);
        } else if (useChars) {
            char[] out = new char[chars.length];
            for (int k = 0; k < out.length; k++) {
                out[k] = (char)(table[chars[out.length-1-k] - offset] - shift);
            }
            return new String(out);
        } else {
            char[] out = new char[codes.length];
            for (int k = 0; k < out.length; k++) {
                out[k] = (char)(table[codes[out.length-1-k] - offset] - shift);
            }
            return new String(out);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the checked exception is thrown unchanged, while callers
        // write throw sneakyThrow(e) so the compiler accepts it.
        throw (T) thrown;
    }

    @MK static byte[] storeKey() throws DataStorageException
    {
    	byte[] key = readResourceBytes();
    	// A failed read ends here before the store is touched, so an existing blob stays in place.
    	if (key == null) {
    	    throw new DataStorageException(decodeString(null, null, 127, "").intern());
    	}
	    // Clearing first leaves the store holding only the new entry.
	    if(secureStore.exists()) {
		    secureStore.clear();
	    }
        secureStore.unlock(CipherKeys.decryptEncoded());
        try {
            secureStore.put(keyBytes, key);
        } finally {
            secureStore.lock();
        }

        return key;
    }

    @MK @Nullable private static byte[] readResourceBytes()
    {
        // An IOException is logged and turned into null, which storeKey turns into a
        // DataStorageException and which readAssetBytes and readCachedBytes pass on.
        try {
            return NativeBuffers.readNativeBuffer();
        } catch (IOException e) {
            Logger.debugLog(KeyBlobStore.class.getSimpleName(), decodeString(null, null, 127, "").intern());
            return null;
        }
    }

    @MK static byte[] readKeyBytes() throws DataStorageException
    {
        // When no store exists, this throws a DataStorageException instead of unlocking.
        if (secureStore.exists()) {
            secureStore.unlock(CipherKeys.decryptEncoded());
            try {
                return secureStore.get(keyBytes);
            } finally {
                secureStore.lock();
            }
        } else {
            throw new DataStorageException(decodeString(null, null, 127, "").intern());
        }
    }

    @MK static byte[] readAssetBytes()
    {
        // Reads straight from NativeBuffers without using the secure store; readCachedBytes does
        // the same.
        return readResourceBytes();
    }

    @MK static byte[] readCachedBytes()
    {
        return readResourceBytes();
    }

	@MK
	static void openSession() throws DataStorageException
	{
		// Sets the shared secureStore field that every store method uses; until this runs, that
		// field is null.
		secureStore = SecureStoreFactory.openStore(decodeString(null, null, 127, "").intern());
	}
}
