/*
 * Exposes createCipher, which forwards spec and storeName to StoreFactory.createStore and returns
 * its session or passes on its StoreException.
 */
package util.ddl.transport;

/**
 * Creates a SecureSession for a CipherSpec through StoreFactory.
 */
public final class CipherProvider {

	private static SecureSession resolveCipher(CipherSpec spec, String storeName) throws StoreException {

		new StoreFactory();
		return StoreFactory.createStore(spec, storeName);

	}

	public static SecureSession createCipher(CipherSpec spec, String storeName) throws StoreException {
		return resolveCipher(spec, storeName);
	}
}
