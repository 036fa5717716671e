/*
 * Adapts a SecureSession to KeyValueStore. Every StoreException is converted to a
 * DataStorageException that keeps the original as its cause. All key state lives in the session:
 * unlock opens it and attaches a Container built from the password, lock and clear flush it, and
 * changePassword rebuilds every entry under a new container.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * KeyValueStore over a SecureSession. unlock(password) opens the store and attaches the password,
 * and refuses one that the stored keys were not written with; put, get, delete and keys then work
 * until lock drops the key again. exists tells whether the store exists; clear deletes it.
 */
final class SessionStore implements KeyValueStore {
    /**
     * Every operation delegates to this session; this class holds no entries itself.
     */
    private final SecureSession session;
    private final CipherSpec spec;

    SessionStore(SecureSession session, CipherSpec spec) {
        this.session = session;
        this.spec = spec;
    }

    @Override
    public Set<byte[]> keys() throws DataStorageException {
        try {
            // Arrays compare by identity, so contains() with an equal but distinct array is false,
            // and entries with equal bytes are never merged.
            return new HashSet<byte[]>(session.readAll());
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public void close() throws DataStorageException {
        try {
            session.close();
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    /**
     * Moves every entry from the attached password to newPassword; the session stays attached
     * with newPassword.
     */
    @Override
    public boolean changePassword(byte[] oldPassword, byte[] newPassword) throws DataStorageException {
        try {
            // All values are read while the current container is still attached and before
            // anything is removed. The entries are then removed and flushed, and newPassword's
            // container is attached before they are written back in the same order. An empty store
            // still ends attached to newPassword.
            ArrayList<byte[]> keys = session.readAll();
            ArrayList<byte[]> values = new ArrayList<byte[]>();
            for (byte[] key : keys) {
                values.add(session.get(key));
            }
            for (byte[] key : keys) {
                session.remove(key);
            }
            session.flush();
            session.attach(Container.create(newPassword).build());
            for (int i = 0; i < keys.size(); i++) {
                session.store(keys.get(i), values.get(i));
            }
            // true is the only normal result; any failure arrives as DataStorageException.
            return true;
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    /**
     * Drops the key and deletes the store; no password is needed.
     */
    @Override
    public void clear() throws DataStorageException {
        try {
            // The flush comes first, so the key is dropped before the store is deleted.
            session.flush();
            session.delete();
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public void unlock(byte[] password) throws DataStorageException {
        try {
            session.open();
            session.attach(Container.create(password).build());
            // readAll checks the password; on failure, flush detaches the container before the
            // exception is wrapped once by the outer catch, so a refused password is not left
            // attached.
            try {
                session.readAll();
            } catch (StoreException e) {
                session.flush();
                throw e;
            }
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public void put(byte[] key, byte[] value) throws DataStorageException {
        try {
            session.store(key, value);
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public boolean exists() {
        // This is the only method here that declares no exception and wraps nothing.
        return session.exists();
    }

    @Override
    public byte[] get(byte[] key) throws DataStorageException {
        try {
            return session.get(key);
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public void delete(byte[] key) throws DataStorageException {
        try {
            session.remove(key);
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public boolean isUnlocked() throws DataStorageException {
        try {
            return session.isReady();
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }

    @Override
    public void lock() throws DataStorageException {
        try {
            // Locking only flushes; the store stays in place and can be unlocked again.
            session.flush();
        } catch (StoreException e) {
            throw new DataStorageException(e);
        }
    }
}
