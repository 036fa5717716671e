/*
 * Encrypts keys and values with a CipherEngine before the base store writes them, and decrypts
 * them on the way back. The engine is built from the key that buildKey forms from the prefix and
 * the store name. attach must receive a Settings container, which initialises the engine and
 * supplies the key scope, before any read, write or verify succeeds. verify checks a signature
 * against that scope and then flushes, which clears ready and releases the engine. open calls
 * prepare to reset the engine and ends with flush.
 */
package util.ddl.transport;

final class SecureStore extends BaseStore {
    private static final String typeName;
    private final CipherEngine engine;
    /**
     * Holds the scope from the attached Settings, or KeyMaterial.DEFAULT when that scope is null;
     * verify passes it to the engine.
     */
    private KeyMaterial keyState;
    private static final byte[] nameBytes;
    private static final byte[] encodedTable = {80, 91, 90, 30, 22, 3, 12, -81, 79, -6, 17, -10, 9, -9, -66, 75, 12, -81, 80, 3, 7, -82,
            75, 6, 5, -2, -5, 10, -6, 11, 8, -13, 1, -66, 72, 11, 5, -80, 86, -10, 3, 12, -81, 77, 0, 7, -8, -66,
            81, -7, -68, 53, 35, -3, 5, -15, 8, 0, -53, 39, 4, 7, 1, -82, 82, -13, 20, 2, -14, 14, -9, 3, -67, 86,
            -10, -5, 21, -82, 75, 12, -81, 71, 10, 5, 6, 7, -87, 81, 5, -80, 80, 9, -7, 2, -74, 75, 12, -81, 75, 7,
            10, -19, 13, -1, -3, 32, 9, -14, 7, -5, -69, 86, -3, -77, 81, 3, -9, 11, -76, 67, 13, 8, -11, -2,
            5, 23, -87, 81, 3, -9, 11, -7, 1, -66, 70, -1, 21, -17, 3, 1, 20, -12, -53, -12, 50, 30, -5, -2, 20,
            -12, -67, 69, 11, 5, 6, -12, -67, 72, 5, 11, 3, 3, -82, 86, -10, -1, -67, 85, 3, -3, 5, -15, 8, 0, 35,
            -3, 5, -15, 8, 0, -67, 75, 12, -81, 69, 20, -1, 2, -11, 11, 8, -6, 15, -87, 69, 11, 5, 6, -12, -53, 36,
            30, -5, -2, 20, -12, -67, 69, 0, 13, 2, -74, 86, -10, -1, -67, 81, 3, -9, 11, -76, 79, -6, 17, -10, 9, -9,
            39, 10, -19, 13, -1, -3, -66, 81, 5, -80, 80, 9, -7, 2, -74, 69, 17, 9, -7, 6, -3, -77, 85, -12, 17, 2,
            -9, 7, -5, 14, -67, -12, 2, 55, 32, -12, -67, 37, 49, 9, -7, 6, -3, -26, 20, 17, 2, -9, 7, -5, 14, -67,
            22, 53, -10, 5, -6, 3, 15, -80, 86, -3, -77, 68, 21, -10, 5, -6, -66, 75, 13, -81};

    static {
        // The static block sets the name that getName and buildKey use before any constructor
        // runs.
        nameBytes = new byte[]{76, 101, 118, 101, 108, 49};
        typeName = new String(nameBytes);
    }

    SecureStore(String prefix) {
        super(prefix);
        // buildKey calls getName, which reads the static typeName, so the key already includes the
        // store name here.
        this.engine = new CipherEngine(this.buildKey());
    }

    /**
     * Produces salt + 47 bytes, so a salt of 3 gives 50. The running value starts at value + 73,
     * and index is raised before the first read, so the first delta comes from offset + 5. Each
     * step adds delta - 2.
     */
    private static String decodeText(byte value, byte salt, short offset) {
        int length = salt + 47;
        byte[] table = encodedTable;
        byte[] output = new byte[length];
        int index = offset + 4;
        int current = value + 73;
        int count = 0;
        while (true) {
            byte low = (byte) (current & 255);
            index++;
            output[count] = low;
            if (++count == length) break;
            byte delta = table[index];
            current = current + delta - 2;
        }
        return new String(output, 0).intern();
    }

    @Override
    protected byte[] decryptBlock(byte[] block) throws StoreException {
        // readAll runs each block returned by the connection's getAll through this, and it uses
        // the engine's key decryption.
        return this.engine.decryptKey(block);
    }

    @Override
    protected byte[] encodeValue(byte[] value) throws StoreException {
        return this.engine.encryptValue(value);
    }

    @Override
    public void attach(Container container) throws StoreException {
        if (!this.isReady()) {
            if (container instanceof Settings) {
                synchronized (LOCK) {
                    KeyMaterial scope = ((Settings) container).getScope();
                    this.keyState = scope == null ? KeyMaterial.DEFAULT : scope;

                    // ready is set only after init returns, so an init that throws leaves the
                    // store unattached.
                    this.engine.init(this.buildKey(), container);
                    this.ready = true;
                }
            } else {
                // Any container that is not a Settings is rejected.
                throw new StoreException(decodeText((byte) encodedTable[44], (byte) (-encodedTable[270]), (short) (0xC4 | (byte) (-encodedTable[270]))));
            }
        } else {
            // Attaching a store that is already ready fails.
            throw new StoreException(decodeText((byte) encodedTable[29], (byte) encodedTable[125], (short) 100));
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] signature) throws StoreException {
        if (this.isReady()) {
            if (data != null && data.length != 0 && signature != null && signature.length != 0) {
                boolean result = this.engine.verify(data, signature, this.keyState);
                // Flushing clears ready and releases the engine, so each verification uses up the
                // attachment and the next call needs attach again.
                this.flush();
                return result;
            } else {
                throw new StoreException(decodeText((byte) encodedTable[44], (byte) encodedTable[44], (short) (0x36 | encodedTable[44])));
            }
        } else {
            throw new StoreException(decodeText((byte) encodedTable[27], (byte) encodedTable[20], (short) 169));
        }
    }

    @Override
    protected byte[] encodeBlock(byte[] block) throws StoreException {
        // get, store and remove all look entries up by this encrypted key, so a lookup matches
        // only if the same key always encrypts to the same bytes.
        return this.engine.encryptKey(block);
    }

    @Override
    protected int maxValueSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected String getName() {
        return typeName;
    }

    @Override
    protected void prepare() {
        // The key string built here is discarded.
        this.buildKey();
        this.engine.reset();
    }

    @Override
    protected byte[] unwrap(byte[] wrapped) throws StoreException {
        // get uses this to decrypt the value that the connection returns for the encrypted key.
        return this.engine.decryptValue(wrapped);
    }

    @Override
    protected void release() {
        this.engine.release();
    }
}
