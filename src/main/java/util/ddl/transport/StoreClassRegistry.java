/*
 * Exposes a fixed list of ten store-related class objects through one public static field, built
 * once when the class loads.
 */
package util.ddl.transport;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"Annotator"})
public final class StoreClassRegistry
{
    // Arrays.asList gives a fixed-size list, so add or remove calls throw
    // UnsupportedOperationException.
    public static List<Class<?>> classes = Arrays.asList(new Class<?>[]{
		    SecureStoreFactory.class,
		    CipherProvider.class,
		    CipherSpec.class,
		    FingerprintAuthProvider.class,
		    DefaultProvider.class,
		    KeyBlobStore.class,
		    CipherKeys.class,
		    SecretStore.class,
		    PairStore.class,
		    SecurePinProvider.class
    });
}
