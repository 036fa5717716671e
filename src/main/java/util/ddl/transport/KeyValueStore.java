/*
 * Contract for a password-locked store mapping byte-array keys to byte-array values, with lock,
 * unlock, password change, clearing and deletion; every operation except exists may throw
 * DataStorageException.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

import java.util.Set;

public interface KeyValueStore {

	/**
	 * Arrays compare by identity in a Set, so a fresh copy of a key is not found by contains.
	 */
	Set<byte[]> keys() throws DataStorageException;

	void close() throws DataStorageException;

	boolean changePassword(byte[] oldPassword, byte[] newPassword) throws DataStorageException;

	void clear() throws DataStorageException;

	void unlock(byte[] password) throws DataStorageException;

	void put(byte[] key, byte[] value) throws DataStorageException;

	boolean exists();

	byte[] get(byte[] key) throws DataStorageException;

	void delete(byte[] key) throws DataStorageException;

	boolean isUnlocked() throws DataStorageException;

	void lock() throws DataStorageException;
}
