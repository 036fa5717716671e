/*
 * Byte-array keyed session store contract: open, store, get, remove, readAll, verify, attach a
 * Container, flush and close, all reporting failures as StoreException, except exists and delete.
 */
package util.ddl.transport;

import java.util.ArrayList;

public interface SecureSession {

	public void store(byte[] key, byte[] data) throws StoreException;

	public void open() throws StoreException;

	public boolean isReady() throws StoreException;

	public boolean exists();

	public void flush() throws StoreException;

	public void remove(byte[] key) throws StoreException;

	public void attach(Container cont) throws StoreException;

	public ArrayList<byte[]> readAll() throws StoreException;
	
	public byte[] get(byte[] key) throws StoreException;

	public boolean verify(byte[] location, byte[] keyId) throws StoreException;

	public void close() throws StoreException;

	public void delete();

}
