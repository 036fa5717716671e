/*
 * Names the three store types that StoreFactory can build; DEFAULT points at SESSION.
 */
package util.ddl.transport;

/**
 * Store type handed to StoreFactory: PLAIN is a PlainStore, SECURE a SecureStore and SESSION a
 * CipherSession.
 */
public enum CipherSpec {
    PLAIN,
    SECURE,
    SESSION;

    // The store type that SecureStoreFactory.openStore uses.
    public static final CipherSpec DEFAULT = SESSION;
}
