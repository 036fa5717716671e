package util.ddl.transport;

/**
 * Creates a SecureSession for a CipherSpec through StoreFactory.
 */
public final class CipherProvider {

	private static SecureSession resolveCipher(CipherSpec spec, String email) throws CryptoException2 {

		new StoreFactory();
		return StoreFactory.createStore(spec, email);

	}

	public static SecureSession createCipher(CipherSpec spec, String email) throws CryptoException2 {
		return resolveCipher(spec, email);
	}
}
