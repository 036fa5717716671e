/*
 * Opens encrypted key-value stores by name, each a SessionStore wrapping a cipher built from the
 * name and a cipher mode. openStore uses the DEFAULT mode and openSecureStore the SECURE mode. The
 * first open sets up AppContextHolder with the application context, guarded by a static flag, and
 * StoreException from any step becomes DataStorageException.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.medl.MK;

public class SecureStoreFactory {

    private static boolean initialized = false;
    private static int mixIndex = 1;
    private static int mixCounter = 0;

    @MK
    public static KeyValueStore openSecureStore(String storeName) throws DataStorageException {
        return openStoreWithMode(storeName, CipherSpec.SECURE);
    }

    @MK
    public static KeyValueStore openStore(String storeName) throws DataStorageException {
        mixIndex = (mixCounter + 27) % 128;
        KeyValueStore store = openStoreWithMode(storeName, CipherSpec.DEFAULT);
        mixCounter = (mixIndex + 15) % 128;
        return store;
    }

    @MK
    private static KeyValueStore openStoreWithMode(String storeName, CipherSpec mode) throws DataStorageException {
        mixCounter = (mixIndex + 105) % 128;
        try {
            // The flag is set only after initialize returns, so a failed setup is tried again on
            // the next open.
            if (!initialized) {
                AppContextHolder.initialize(AppContext.getInstance().getContext());
                initialized = true;
                mixCounter = (mixIndex + 103) % 128;
            }
            KeyValueStore result = new SessionStore(
                    CipherProvider.createCipher(mode, storeName), mode);
            mixIndex = (mixCounter + 41) % 128;
            return result;
        } catch (StoreException ex) {
            throw new DataStorageException(ex);
        }
    }
}
