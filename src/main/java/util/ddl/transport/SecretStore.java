package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.medl.MK;

final class SecretStore
{
    private static SecureStore secureStore;
    private static long mask;
    private static final byte[] keySecondary;
    private static final byte[] keyPrimary;
    private static final byte[] keyTertiary;

    static
    {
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
        char[] clear = BitShuffle.shuffleByMask(mask, s != null ? s.toCharArray() : null);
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
        secureStore.open(keyPrimary);
        try {
	        if(secret == null) {
                secureStore.remove(keySecondary);
            } else {
                secureStore.write(keySecondary, secret.getBytes());
            }
        } finally {
	        secureStore.close();
        }

    }

    @MK static String readKey() throws DataStorageException
    {
        if (secureStore.exists()) {
            secureStore.open(keyPrimary);
            try {
                return new String(secureStore.read(keySecondary));
            } finally {
                secureStore.close();
            }
        } else {
            throw new DataStorageException(decodeString("").intern());
        }
    }

    @MK static void writeSecondary(String secret) throws DataStorageException
    {
        secureStore.open(keyPrimary);
        try {
	        if(secret == null) {
                secureStore.remove(keyTertiary);
            } else {
                secureStore.write(keyTertiary, secret.getBytes());
            }
        } finally {
	        secureStore.close();
        }

    }

    @NonNull
    @MK static String readSecondary() throws DataStorageException
    {
        if (secureStore.exists()) {
            secureStore.open(keyPrimary);
            try {
	            byte[] bytes = secureStore.read(keyTertiary);
	            if(bytes == null) return "";
	            
                return new String(bytes);
            } finally {
                secureStore.close();
            }
        } else {
            throw new DataStorageException(decodeString("").intern());
        }
    }

    @MK static void runSelfTest() throws DataStorageException
    {
        System.out.println(decodeString("").intern());
        writeKey(null);
        writeSecondary(null);
    }
}
