/*
 * Holds three 16-byte arrays from which EncryptedStore derives its passwords by XOR.
 */
package util.ddl.transport;

/**
 * Key parts of EncryptedStore: the file password is wrappedKey ^ keyMaterial and an entry password
 * is wrappedKey ^ passwordKey, so all three have the same length. The values are this build's own;
 * a store file written with other values cannot be opened with these.
 */
final class KeyParts {
    /**
     * Changing any byte here changes a derived password; for example, byte 0 of the file password
     * is wrappedKey[0] ^ keyMaterial[0].
     */
    static final byte[] wrappedKey = {-126, -42, -5, -125, -59, -92, 60, -104, 35, 67, 23, 77, -56, 5, -76, -56};
    static final byte[] keyMaterial = {-90, -118, -48, 51, -99, -37, 40, 72, 122, 7, -37, 106, -27, 93, -123, -46};
    static final byte[] passwordKey = {-71, 67, 76, -70, -99, 38, 104, 77, -117, 127, 74, 11, -36, -52, -12, 41};

    private KeyParts() {
    }
}
