package util.ddl.transport;

/**
 * Creates a SecureSession for a CipherSpec through ReaderFactory.
 */
public final class CipherProvider {

	private static SecureSession resolveCipher(CipherSpec spec, String storeName) throws StoreException {

		new ReaderFactory();
		return ReaderFactory.createReader(spec, storeName);

	}

	public static SecureSession createCipher(CipherSpec spec, String storeName) throws StoreException {
		return resolveCipher(spec, storeName);
	}
}
