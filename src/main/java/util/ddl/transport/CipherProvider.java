package util.ddl.transport;

/**
 * Creates a SecureSession for a CipherSpec through ReaderFactory.
 */
public final class CipherProvider {

	private static SecureSession resolveCipher(CipherSpec spec, String email) throws StoreException {

		new ReaderFactory();
		return ReaderFactory.createReader(spec, email);

	}

	public static SecureSession createCipher(CipherSpec spec, String email) throws StoreException {
		return resolveCipher(spec, email);
	}
}
