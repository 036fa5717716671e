package util.ddl.transport;

import java.util.ArrayList;

public interface SecureSession {

	public void store(byte[] optId, byte[] key) throws CryptoException2;

	public void open() throws CryptoException2;

	public boolean isReady() throws CryptoException2;

	public boolean isOpen();

	public void flush() throws CryptoException2;

	public void write(byte[] buffer) throws CryptoException2;

	public void attach(Container cont) throws CryptoException2;

	public ArrayList<byte[]> readAll() throws CryptoException2;
	
	public byte[] decrypt(byte[] buffer) throws CryptoException2;

	public boolean verify(byte[] location, byte[] keyId) throws CryptoException2;

	public void close() throws CryptoException2;

	public void delete();

}
