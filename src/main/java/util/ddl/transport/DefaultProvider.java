/*
 * Persists card data in a named secure key-value store, with one entry per DataKey stored under
 * the UTF-8 bytes of key.toString(). Every operation keeps the same order: unlock, which reopens
 * the store if it is closed or locked, then read or change entries, then lock again in a finally.
 * The lock therefore runs even when a get, put or delete throws. All public methods except read
 * are synchronized on the instance, and read only delegates to readAll. Byte arrays copied out of
 * or into the store are wiped right after use.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link CardSession} that keeps each {@link DdlByteArray} value under its serialized {@link CardSession.DataKey}
 * in a secure store. The session id is written there by provisioning.
 */
public class DefaultProvider implements CardSession {

    /**
     * The store name is the full class name, so renaming or moving the class points at a different
     * store.
     */
    private static final String STORE_NAME = DefaultProvider.class.getName();
    /**
     * The session id key comes from the simple class name, so renaming the class loses access to
     * an id already stored.
     */
    private static final byte[] SESSION_ID_KEY = DefaultProvider.class.getSimpleName().getBytes(Charset.forName("UTF-8"));

    /**
     * Null after close(); open() replaces it when it is null or no longer unlocked.
     */
    private KeyValueStore store;

    public DefaultProvider() throws DataStorageException {
        open();
    }

    @Override
    public synchronized void open() throws DataStorageException {
        // Every operation locks the store when it ends, so each later call reaches this branch and
        // opens the store again instead of reusing the locked one.
        if (store == null || !store.isUnlocked()) {
            store = SecureStoreFactory.openSecureStore(STORE_NAME);
        }
    }

    @Override
    public synchronized void close() {
        if (store != null) {
            // The field is cleared before closing, so the provider counts as closed even if close
            // fails; that failure is only logged.
            KeyValueStore closing = store;
            store = null;
            try {
                closing.close();
            } catch (DataStorageException e) {
                Logger.warnErrorLog(DefaultProvider.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public synchronized String getSessionId() throws DataStorageException {
        unlock();
        try {
            byte[] id = store.get(SESSION_ID_KEY);
            // Returns null when provisioning has not written an id yet.
            return id == null ? null : new String(id, Charset.forName("UTF-8"));
        } finally {
            store.lock();
        }
    }

    @Override
    public Map<DataKey, DdlByteArray> read(DataKey key) throws DataStorageException {
        return readAll(Collections.singletonList(key));
    }

    @Override
    public synchronized Map<DataKey, DdlByteArray> readAll(List<DataKey> keys) throws DataStorageException {
        unlock();
        Map<DataKey, DdlByteArray> values = new HashMap<>();
        try {
            for (DataKey key : keys) {
                // Keys with no stored value are left out, so the map can be smaller than keys;
                // duplicate keys give a single entry.
                byte[] value = store.get(toStoreKey(key));
                if (value != null) {
                    values.put(key, new DdlByteArray(value));
                    // The buffer returned by the store is wiped once it has been wrapped.
                    DdlCodec.wipeAll(value);
                }
            }
        } finally {
            store.lock();
        }
        return values;
    }

    @Override
    public synchronized void write(Map<DataKey, DdlByteArray> values) throws DataStorageException {
        unlock();
        try {
            for (Map.Entry<DataKey, DdlByteArray> entry : values.entrySet()) {
                // A null value, or a DdlByteArray whose toByteArray gives null, deletes the entry
                // instead of storing it.
                byte[] value = entry.getValue() == null ? null : entry.getValue().toByteArray();
                if (value == null) {
                    store.delete(toStoreKey(entry.getKey()));
                } else {
                    store.put(toStoreKey(entry.getKey()), value);
                    // The array from toByteArray is wiped after the put.
                    DdlCodec.wipeAll(value);
                }
            }
        } finally {
            store.lock();
        }
    }

    @Override
    public synchronized void delete(List<DataKey> keys) throws DataStorageException {
        unlock();
        try {
            for (DataKey key : keys) {
                store.delete(toStoreKey(key));
            }
        } finally {
            store.lock();
        }
    }

    // The store is unlocked with the SDK's own key, as KeyBlobStore's is
    private void unlock() throws DataStorageException {
        // open() comes first because close() may have nulled the field, or an earlier call may
        // have locked the store.
        open();
        store.unlock(CipherKeys.decryptEncoded());
    }

    private static byte[] toStoreKey(DataKey key) {
        // Entries rely on DataKey.toString() staying the same across runs; two keys with equal
        // strings would share one entry.
        return key.toString().getBytes(Charset.forName("UTF-8"));
    }
}
