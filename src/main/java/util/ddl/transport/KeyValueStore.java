package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

import java.util.Set;

public interface KeyValueStore {

	Set<byte[]> keys() throws DataStorageException;

	void close() throws DataStorageException;

	boolean updateValue(byte[] key, byte[] value) throws DataStorageException;

	void clear() throws DataStorageException;

	void remove(byte[] key) throws DataStorageException;

	void put(byte[] key, byte[] value) throws DataStorageException;

	boolean isEmpty();

	byte[] get(byte[] key) throws DataStorageException;

	void delete(byte[] key) throws DataStorageException;

	boolean isOpen() throws DataStorageException;

	void commit() throws DataStorageException;
}
