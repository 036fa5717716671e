/*
 * Keeps secret-key entries in a password-protected key store that is serialized to an app-private
 * file named at construction. saveEntry writes the file without reading it first. replaceEntry and
 * readEntry confirm the alias through hasEntry, then read the file through loadKeyStore, and
 * replaceEntry writes the changed store back. Calls on the store and on the key class go through
 * reflection: decodeName builds the class and method names at runtime, and decodeText builds the
 * type, algorithm and message strings. Two passwords come from static byte arrays, one for the
 * file and one for each entry, and the char arrays holding them are wiped in finally blocks.
 */
package util.ddl.transport;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.crypto.SecretKey;

public final class EncryptedStore {

	/**
	 * Name of the app-private file holding the serialized store; fixed at construction and used by
	 * every read, write and delete.
	 */
	private String fileName;
	private Context context;

	/**
	 * Rejects a null or empty file name before touching the context, so every instance has a
	 * usable name.
	 */
	EncryptedStore(String storeFileName) throws StoreException {
		if (storeFileName == null || storeFileName.length() == 0) {
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) (encodedStrings[31] | 0x82), (byte) encodedStrings[3]));
		}
		// The context comes from the AppContextHolder singleton, so that holder must be set up
		// before any store is constructed.
		this.context = AppContextHolder.getInstance().getContext();
		this.fileName = storeFileName;
	}

	/**
	 * The file is never read here, so what gets written holds only what the null-stream call
	 * yields, plus the entry under alias when entryBytes is non-empty. Unlike replaceEntry, alias
	 * is not checked for existence first.
	 */
	public final void saveEntry(String alias, byte[] entryBytes) throws StoreException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		char[] password = null;
		try {

			// loadKeyStore decodes the same type string, so files written here and read there use
			// the same store type.
			String type = decodeText((byte) encodedStrings[9], (short) encodedStrings[29],
					(byte) encodedStrings[79]);
			KeyStore store;
			try {
				// The static factory is invoked with a null receiver, and its result is cast to
				// KeyStore.
				store = (KeyStore) Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 20, (byte) 'e', (byte) encodedNames[97]),
								String.class).invoke(null, type);
			} catch (Throwable error) {
				// An InvocationTargetException carries the real failure as its cause, so that
				// cause is thrown. A reflection failure with no cause is thrown as it is. Every
				// reflective block below follows the same pattern.
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			try {
				// The store password is kept until the write below, which needs the same array;
				// finally wipes it.
				password = buildKeyChars();

				// inputStream is still null here, so the (InputStream, char[]) method receives no
				// data, only the password.
				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 27, (byte) '*', (byte) -encodedNames[6]),
								InputStream.class, char[].class).invoke(store, inputStream, password);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			// Without key bytes the store is written back without a new entry.
			if (entryBytes != null && entryBytes.length != 0) {
				SecretKey secretKey;
				try {
					String algorithm = decodeText((byte) encodedStrings[79], (short) encodedStrings[79],
							(byte) encodedStrings[79]);
					secretKey = (SecretKey) Class
							.forName(decodeName((byte) encodedNames[13], (byte) encodedNames[99],
									(byte) -encodedNames[25]))
							.getDeclaredConstructor(new Class[] { byte[].class, String.class }).newInstance(
									entryBytes, algorithm);
				} catch (Throwable error) {
					Throwable cause = error.getCause();
					if (cause != null) {
						throw cause;
					}
					throw error;
				}
				KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);

				// Entries are protected with the second password, built from passwordKey, not with
				// the store password.
				KeyStore.PasswordProtection protection = buildPasswordProtection();
				try {
					// The (String, Entry, ProtectionParameter) method puts secretKeyEntry under
					// alias.
					Class
							.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
									(byte) -encodedNames[25]))
							.getMethod(decodeName((byte) -encodedNames[41],
									(byte) (encodedNames[51] + 1), (byte) encodedNames[7]),
									new Class[] { String.class, KeyStore.Entry.class,
											KeyStore.ProtectionParameter.class }).invoke(store, alias,
									secretKeyEntry, protection);
				} catch (Throwable error) {
					Throwable cause = error.getCause();
					if (cause != null) {
						throw cause;
					}
					throw error;
				}
			}

			// MODE_PRIVATE truncates an existing file, so from here on its old contents are gone.
			outputStream = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
			try {
				// The (OutputStream, char[]) method receives the same store password; readers
				// rebuild it with buildKeyChars.
				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) -encodedNames[19], (byte) 'W',
								(byte) encodedNames[7]), OutputStream.class, char[].class).invoke(
								store, outputStream, password);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}
		} catch (Exception exception) {
			// Every failure above, including unwrapped reflection causes, ends as one
			// StoreException with the same message, so callers cannot tell the steps apart.
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) -encodedStrings[122], (byte) encodedStrings[142]));
		} catch (Throwable error) {
			// Only non-Exception throwables reach here; every Exception has already become a
			// StoreException.
			throw rethrowUnchecked(error);
		} finally {
			// Wiping runs first in finally, so the password is cleared even if the close below
			// throws.
			ByteCodec.wipeChars(new char[][] { password });
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException closeError) {
				throw new StoreException(decodeText((byte) encodedStrings[10],
						(short) (encodedStrings[10] | 0xA0), (byte) decodeOffset));
			}
		}
	}
	
	/**
	 * Requires alias to exist already. Reads the store, removes the old entry, sets the new one,
	 * and writes the whole store back to the same file.
	 */
	public final void replaceEntry(String alias, byte[] entryBytes) throws StoreException {
		FileInputStream inputStream = null;
		OutputStream outputStream = null;
		char[] keyChars = null;
		try {
			// hasEntry also returns false when the file is missing or unreadable, so both cases
			// end in this StoreException.
			if (!hasEntry(alias)) {
				throw new StoreException(decodeText((byte) encodedStrings[15],
						(short) encodedStrings[48], (byte) (encodedStrings[48] & 0x34)));
			}
			// This opens the file a second time; hasEntry has already opened and closed it once.
			inputStream = this.context.openFileInput(this.fileName);
			KeyStore store = loadKeyStore(inputStream);

			try {
				// The (String) method is called with alias, so the old entry is dropped before the
				// new one is set.
				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 20, (byte) '[', (byte) -encodedNames[31]),
								new Class[] { String.class }).invoke(store, alias);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			String algorithm = decodeText((byte) encodedStrings[79], (short) encodedStrings[79],
					(byte) encodedStrings[79]);

			SecretKey secretKey;
			try {
				// Whatever the constructor throws for the given entryBytes becomes the
				// StoreException below, and this happens before the file is reopened for writing.
				secretKey = (SecretKey) Class
						.forName(decodeName((byte) encodedNames[13], (byte) encodedNames[99],
								(byte) -encodedNames[25]))
						.getDeclaredConstructor(new Class[] { byte[].class, String.class }).newInstance(
								entryBytes, algorithm);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);

			KeyStore.PasswordProtection protection = buildPasswordProtection();
			try {
				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) -encodedNames[41],
								(byte) (encodedNames[51] + 1), (byte) encodedNames[7]),
								new Class[] { String.class, KeyStore.Entry.class,
										KeyStore.ProtectionParameter.class }).invoke(store, alias,
								secretKeyEntry, protection);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			// The store password is built only after the entry is set, just before the write that
			// needs it.
			keyChars = buildKeyChars();

			// Opened only now, once the new entry is set, because MODE_PRIVATE empties the file.
			outputStream = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
			try {
				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) -encodedNames[19], (byte) 'W',
								(byte) encodedNames[7]), OutputStream.class,
								char[].class).invoke(store, outputStream, keyChars);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}
		} catch (Exception error) {
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) -encodedStrings[122], (byte) encodedStrings[142]));
		} catch (Throwable error) {
			throw rethrowUnchecked(error);
		} finally {
			// A close failure throws a new StoreException, which takes the place of any
			// exception from the try block.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException closeError) {
				throw new StoreException(decodeText((byte) encodedStrings[10],
						(short) (encodedStrings[10] | 0xA0), (byte) decodeOffset));
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException closeError) {
				throw new StoreException(decodeText((byte) encodedStrings[10],
						(short) (encodedStrings[10] | 0xA0), (byte) decodeOffset));
			}
			ByteCodec.wipeChars(new char[][] { keyChars });
		}
	}

	/**
	 * Returns the Context.deleteFile result, which is true only if the file existed and was
	 * removed.
	 */
	protected final boolean deleteStoreFile() {
		return this.context.deleteFile(this.fileName);
	}

	/**
	 * A null alias is rejected. Any failure to open or read the store yields false instead of an
	 * exception.
	 */
	public final boolean hasEntry(String alias) throws StoreException {
		if (alias == null)
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) (encodedStrings[31] | 0x82), (byte) encodedStrings[3]));
		FileInputStream inputStream = null;
		try {
			inputStream = this.context.openFileInput(this.fileName);
			KeyStore store = loadKeyStore(inputStream);
			try {
				// The (String) method returns a Boolean, unboxed here; finally still closes the
				// stream after this return.
				boolean result = ((Boolean) Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(
								decodeName((byte) encodedNames[18], (byte) encodedNames[13],
										(byte) encodedNames[13]), String.class).invoke(store, alias))
						.booleanValue();
				return result;
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}
		} catch (Exception error) {
			// A missing or unreadable store counts as having no entry; the exception is only built.
			new StoreException(decodeText((byte) encodedStrings[31],
					(short) -encodedStrings[122], (byte) encodedStrings[142]));
			return false;
		} catch (Throwable error) {
			throw rethrowUnchecked(error);
		} finally {
			// Close failures are absorbed, so they cannot override the boolean result.
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException closeError) {
					new StoreException(decodeText((byte) encodedStrings[31],
							(short) -encodedStrings[122], (byte) encodedStrings[142]));
				}
		}
	}

	/**
	 * After the existence check, reads the store and fetches the entry with the entry password.
	 * The key bytes are then taken through a no-argument method.
	 */
	public final byte[] readEntry(String alias) throws StoreException {
		FileInputStream inputStream = null;
		char[] keyChars = null;
		try {
			if (!hasEntry(alias))
				throw new StoreException(decodeText((byte) encodedStrings[15],
						(short) encodedStrings[48], (byte) (encodedStrings[48] & 0x34)));
			inputStream = this.context.openFileInput(this.fileName);
			KeyStore store = loadKeyStore(inputStream);

			// Rebuilds the entry password the same way buildPasswordKeyChars does, so it matches
			// the protection the entry was written with.
			byte[] keyBytes = ByteCodec.xorBytes(wrappedKey, passwordKey);

			keyChars = new char[keyBytes.length];
			for (int index = 0; index < keyChars.length; index++) {
				keyChars[index] = (char) keyBytes[index];
			}
			// The temporary bytes are overwritten with -1 once copied, leaving only keyChars,
			// which finally wipes.
			if (keyBytes != null) {
				for (int index = 0; index < keyBytes.length; index++) {
					keyBytes[index] = -1;
				}
			}
			Object result;
			try {
				// The (String, char[]) method receives alias and the entry password; its result is
				// passed on untyped.
				result = Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 25, (byte) '4', (byte) encodedNames[97]),
								new Class[] { String.class, char[].class })
						.invoke(store, new Object[] { alias, keyChars });
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			byte[] object;
			try {
				// The no-argument method comes from the same class whose constructor builds
				// entries in saveEntry. It is invoked on that result, and its byte[] return is the
				// value handed back.
				object = (byte[]) Class
						.forName(decodeName((byte) encodedNames[13], (byte) encodedNames[99],
								(byte) -encodedNames[25]))
						.getMethod(
								decodeName((byte) -encodedNames[15], (byte) 57, (byte) encodedNames[97]),
								new Class[0]).invoke(result, new Object[0]);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}
			return object;
		} catch (Exception error) {
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) -encodedStrings[122], (byte) encodedStrings[142]));
		} catch (Throwable error) {
			throw rethrowUnchecked(error);
		} finally {
			ByteCodec.wipeChars(new char[][] { keyChars });
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException closeError) {
					new StoreException(decodeText((byte) encodedStrings[31],
							(short) -encodedStrings[122], (byte) encodedStrings[142]));
				}
		}
	}

	/**
	 * Shared reader: creates a store of the decoded type and hands it the caller's stream with the
	 * store password. The caller keeps ownership of the stream and closes it.
	 */
	private KeyStore loadKeyStore(FileInputStream inputStream) throws StoreException {
		char[] keyChars = null;
		try {
			String type = decodeText((byte) encodedStrings[9], (short) encodedStrings[29],
					(byte) encodedStrings[79]);
			KeyStore store;
			try {
				store = (KeyStore) Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 20, (byte) 'e', (byte) encodedNames[97]),
								String.class).invoke(null, type);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			// Same store password as the writers use, wiped in finally whether the read succeeds
			// or not.
			keyChars = buildKeyChars();
			try {

				Class
						.forName(decodeName((byte) -encodedNames[6], (byte) 'B',
								(byte) -encodedNames[25]))
						.getMethod(decodeName((byte) 27, (byte) '*', (byte) -encodedNames[6]),
								InputStream.class, char[].class).invoke(store, inputStream, keyChars);
			} catch (Throwable error) {
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			return store;
		} catch (Exception error) {
			throw new StoreException(decodeText((byte) encodedStrings[31],
					(short) -encodedStrings[122], (byte) encodedStrings[142]));
		} catch (Throwable error) {
			throw rethrowUnchecked(error);
		} finally {
			ByteCodec.wipeChars(new char[][] { keyChars });
		}
	}

	private static char[] buildKeyChars() {
		byte[] keyBytes = ByteCodec.xorBytes(wrappedKey, keyMaterial);

		char[] keyChars = new char[keyBytes.length];
		for (int index = 0; index < keyChars.length; index++) {
			keyChars[index] = (char) keyBytes[index];
		}
		// Overwrites the temporary bytes with -1, so only the returned array holds the password,
		// and the caller must wipe it.
		if (keyBytes != null) {
			for (int index = 0; index < keyBytes.length; index++) {
				keyBytes[index] = -1;
			}
		}
		return keyChars;
	}

	/**
	 * Identical to buildKeyChars except that wrappedKey is combined with passwordKey; this is the
	 * entry password.
	 */
	private static char[] buildPasswordKeyChars() {
		byte[] keyBytes = ByteCodec.xorBytes(wrappedKey, passwordKey);

		char[] keyChars = new char[keyBytes.length];
		for (int index = 0; index < keyChars.length; index++) {
			keyChars[index] = (char) keyBytes[index];
		}
		if (keyBytes != null) {
			for (int index = 0; index < keyBytes.length; index++) {
				keyBytes[index] = -1;
			}
		}
		return keyChars;
	}

	/**
	 * The local char array is wiped right after the PasswordProtection is built from it. The
	 * protection object itself is returned and is not destroyed here.
	 */
	private static KeyStore.PasswordProtection buildPasswordProtection() {
		char[] passwordChars = buildPasswordKeyChars();
		KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(passwordChars);
		ByteCodec.wipeChars(new char[][] { passwordChars });
		return protection;
	}

	/**
	 * Shared by every instance and read only by the two password builders and readEntry.
	 */
	private static final byte[] wrappedKey = KeyParts.wrappedKey;
	private static final byte[] keyMaterial = KeyParts.keyMaterial;
	private static final byte[] passwordKey = KeyParts.passwordKey;

	private static int decodeSeed = 0x8E;
	/**
	 * Used as the length argument of the close-failure message.
	 */
	private static int decodeOffset = 0x1D;
	/**
	 * Read only by decodeName. Each call walks a run of consecutive bytes, so the byte order
	 * matters to every reflective lookup.
	 */
	private static byte[] encodedNames = new byte[] { 0x08, (byte) 0xBB, 0x67, 0x70, (byte) 0xF1,
			(byte) 0xFE, (byte) 0xF7, 0x10, (byte) 0xF5, (byte) 0xF8, (byte) 0xF8, 0x2F,
			(byte) 0xD2, 0x00, 0x05, (byte) 0xEB, 0x06, (byte) 0xE8, 0x12, (byte) 0xE6, 0x47,
			(byte) 0xC8, (byte) 0xEE, (byte) 0xF6, 0x06, (byte) 0xF9, 0x02, 0x3E, (byte) 0xB8,
			0x00, 0x08, (byte) 0xFF, 0x32, (byte) 0xD8, (byte) 0xEB, (byte) 0xFF, (byte) 0xEE,
			0x0A, (byte) 0xEE, 0x26, (byte) 0xE3, (byte) 0xE9, 0x23, (byte) 0xE0, 0x08, (byte) 0xFF,
			(byte) 0xFA, 0x0B, (byte) 0xFA, 0x0B, (byte) 0xEE, 0x2C, (byte) 0xD4, (byte) 0xF7,
			(byte) 0xFF, (byte) 0xF6, (byte) 0xFF, (byte) 0xEE, 0x26, (byte) 0xE3, (byte) 0xE9,
			(byte) 0xFF, (byte) 0xEE, 0x2C, (byte) 0xD4, 0x08, (byte) 0xF1, 0x08, (byte) 0xFC,
			(byte) 0xFE, 0x06, (byte) 0xE8, 0x12, 0x30, (byte) 0xB8, 0x0B, (byte) 0xFF, (byte) 0xEB,
			0x00, 0x06, (byte) 0xF2, (byte) 0xF8, 0x48, (byte) 0xE0, (byte) 0xE3, (byte) 0xE9, 0x23,
			(byte) 0xDC, 0x02, (byte) 0xFA, 0x0A, (byte) 0xFC, 0x02, (byte) 0xFA, 0x0A, (byte) 0xFC,
			(byte) 0xF6, 0x04, (byte) 0xEE, 0x0C, 0x1D, (byte) 0xD4, (byte) 0xF7, (byte) 0xFF,
			(byte) 0xF6, (byte) 0xFF, (byte) 0xEE, 0x28, (byte) 0xD8, (byte) 0xF8, (byte) 0xFC,
			0x10, (byte) 0xF0, 0x08, (byte) 0xFB, };

	/**
	 * Read only by decodeText, for the store type, the algorithm and the exception messages.
	 */
	private static byte[] encodedStrings = new byte[] { 0x20, 0x20, (byte) 0xE7, 0x2B, 0x23, 0x03,
			(byte) 0xF9, (byte) 0xBB, 0x4E, 0x01, 0x05, (byte) 0xAC, 0x45, 0x13, (byte) 0xF1, 0x0A,
			0x01, (byte) 0xBB, 0x17, 0x23, 0x03, (byte) 0xF9, (byte) 0xBB, 0x29, 0x06, (byte) 0xD1,
			0x25, 0x33, (byte) 0xEB, 0x02, 0x0B, 0x04, (byte) 0xF5, 0x06, (byte) 0xFF, 0x24, 0x0B,
			(byte) 0xF4, (byte) 0xFD, 0x0D, (byte) 0xAE, 0x4F, (byte) 0xFF, (byte) 0xF7, (byte) 0xBB,
			0x4F, (byte) 0xF7, (byte) 0xBA, 0x59, (byte) 0xF6, 0x06, (byte) 0xFD, (byte) 0xAE, 0x50,
			(byte) 0xF1, 0x11, (byte) 0xEF, 0x0C, (byte) 0xF8, 0x0F, (byte) 0xF1, 0x0D, 0x01,
			(byte) 0xAD, 0x49, 0x0A, (byte) 0xAD, 0x45, 0x08, 0x03, 0x04, 0x05, (byte) 0xA7, 0x4F,
			0x03, (byte) 0xAE, 0x4E, 0x07, (byte) 0xF7, 0x00, 0x1A, 0x14, (byte) 0xA7, 0x41, 0x0B,
			(byte) 0xFD, (byte) 0xF8, 0x12, (byte) 0xAD, 0x4E, 0x01, 0x05, (byte) 0xAC, 0x45, 0x13,
			(byte) 0xF1, 0x0A, 0x01, 0x2D, 0x00, (byte) 0xFD, 0x03, (byte) 0xAE, 0x4F,
			(byte) 0xFF, (byte) 0xB2, 0x52, (byte) 0xF3, (byte) 0xFC, 0x03, 0x05, 0x05,
			(byte) 0xF9, (byte) 0xC8, 0x34, 0x0F, (byte) 0xF3, (byte) 0xFC, 0x13, (byte) 0xF5,
			0x05, (byte) 0xF9, (byte) 0xB9, 0x54, (byte) 0xF4, (byte) 0xFD, (byte) 0xBB, 0x4B,
			(byte) 0xFA, 0x14, (byte) 0xFA, 0x01, (byte) 0xFB, 0x03, (byte) 0xF3, (byte) 0xBC,
			(byte) 0xFF, 0x26, 0x23, 0x03, (byte) 0xF9, (byte) 0xBB, 0x43, (byte) 0xFE, 0x0D, 0x00,
			0x01, 0x05, (byte) 0xAC, 0x42, 0x03, (byte) 0xBB, 0x43, 0x0F, (byte) 0xF3, (byte) 0xFC,
			0x13, (byte) 0xF1, (byte) 0xFF, (byte) 0xBC, 0x4F, 0x03, (byte) 0xAE, 0x52, (byte) 0xF3,
			(byte) 0xFC, 0x03, 0x09, 0x08, 0x04, 0x0E, };

	// Decodes a message or parameter string from encodedStrings.
	private static String decodeText(int seed, int base, int length) {
		// The output is three bytes longer than the argument, so length 2 yields five characters.
		length += 3;
		byte[] in = encodedStrings;
		byte[] out = new byte[length];
		// Reading starts at 169 minus base: base 10 starts at index 159, and each later character
		// consumes one more byte.
		base = 169 - base;
		// The first character is the low byte of seed + 65. Each later one adds the next table
		// byte to the running value, truncated to a byte.
		seed += 65;
		int index = 0;
		while (true) {
			byte value = (byte) seed;
			out[index++] = value;
			if (index == length) {
				break;
			}
			seed += in[base++];
		}
		// With high byte 0, the String(byte[], int) constructor maps each byte b to the char b &
		// 0xFF. Interning lets repeated decodes share one instance.
		return new String(out, 0).intern();
	}

	// Decodes a class or method name for the reflective calls from encodedNames.
	private static String decodeName(int length, int base, int seed) {
		// Yields 31 minus the argument characters: argument 20 gives 11 characters and consumes 10
		// bytes, starting at encodedNames[base + 4].
		length = 31 - length;
		base += 4;
		seed += 99;
		byte[] in = encodedNames;
		byte[] out = new byte[length];
		int last = length - 1;
		int index = 0;
		while (true) {
			out[index] = (byte) seed;
			if (index == last) {
				break;
			}
			// Each next character subtracts the table byte and 3 from the previous value; the cast
			// above keeps only the low byte.
			seed = seed - in[base++] - 3;
			index++;
		}
		// Same byte-to-char mapping as decodeText, but the result is not interned.
		return new String(out, 0);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased, so the throwable leaves unchanged without being declared. The method
		// never returns; its RuntimeException return type lets callers write throw
		// rethrowUnchecked(error), so the compiler sees the branch end.
		throw (T) thrown;
	}
}
