/*
 * Keeps two optional strings in a KeyValueStore, with keyPrimary as the unlock password and
 * keySecondary and keyTertiary as the entry names. decodeString produces names and messages from
 * mask, so initSeed must run first in the static block. openSession must open the store before the
 * read and write methods. Writing null deletes an entry; readSecondary turns a missing entry into
 * an empty string.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.medl.MK;

final class SecretStore
{
    private static KeyValueStore secureStore;
    private static long mask;
    private static final byte[] keySecondary;
    private static final byte[] keyPrimary;
    private static final byte[] keyTertiary;

    static
    {
        // initSeed comes before the three decodes, because decodeString reads mask.
        initSeed();
    	keyPrimary = decodeString("").intern().getBytes();
    	keyTertiary = decodeString("").intern().getBytes();
        keySecondary = decodeString("").intern().getBytes();
    }

    static void initSeed()
    {
        mask = -567809854077865734L;
    }

    private static String decodeString(String s)
    {
        // BitShuffle reorders the chars by mask.
        char[] clear = BitShuffle.shuffleByMask(mask, s != null ? s.toCharArray() : null);
        // Each char from index 4 on is XORed with one of the first four chars, cycling by i % 4,
        // and with (i - 4) * mask; the compound assignment keeps only the low 16 bits. For
        // example, i = 6 uses clear[2] and 2 * mask. Only the chars from index 4 on are returned.
        for (int i = 4; i < clear.length; i++) {
            clear[i] ^= clear[i % 4] ^ (i - 4) * mask;
        }

        return new String(clear, 4, clear.length - 4);
    }

    @MK static void openSession() throws DataStorageException
    {
        secureStore = SecureStoreFactory.openStore(decodeString("").intern());
    }

    @MK static void writeKey(@Nullable String secret) throws DataStorageException
    {
        secureStore.unlock(keyPrimary);
        try {
	        // Null deletes the entry; otherwise the string is stored as bytes in the platform
	        // default charset.
	        if(secret == null) {
                secureStore.delete(keySecondary);
            } else {
                secureStore.put(keySecondary, secret.getBytes());
            }
        } finally {
	        secureStore.lock();
        }

    }

    @MK static String readKey() throws DataStorageException
    {
        // When no store exists, this throws a DataStorageException instead of unlocking.
        if (secureStore.exists()) {
            secureStore.unlock(keyPrimary);
            try {
                return new String(secureStore.get(keySecondary));
            } finally {
                secureStore.lock();
            }
        } else {
            throw new DataStorageException(decodeString("").intern());
        }
    }

    @MK static void writeSecondary(String secret) throws DataStorageException
    {
        secureStore.unlock(keyPrimary);
        try {
	        if(secret == null) {
                secureStore.delete(keyTertiary);
            } else {
                secureStore.put(keyTertiary, secret.getBytes());
            }
        } finally {
	        secureStore.lock();
        }

    }

    @NonNull
    @MK static String readSecondary() throws DataStorageException
    {
        if (secureStore.exists()) {
            secureStore.unlock(keyPrimary);
            try {
	            byte[] bytes = secureStore.get(keyTertiary);
	            // A missing entry becomes "" so the @NonNull result holds.
	            if(bytes == null) return "";
	            
                return new String(bytes);
            } finally {
                secureStore.lock();
            }
        } else {
            throw new DataStorageException(decodeString("").intern());
        }
    }

    @MK static void runSelfTest() throws DataStorageException
    {
        System.out.println(decodeString("").intern());
        // These two calls delete both entries, and each call unlocks and locks the store on its
        // own.
        writeKey(null);
        writeSecondary(null);
    }
}
