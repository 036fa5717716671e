/*
 * Plugs CipherEngine into BaseStore: row keys go through encodeBlock and decryptBlock, and values
 * go through encodeValue and unwrap. The constructor builds an engine whose key is not yet
 * derived, so attach must succeed with a Settings container before any encryption or verify call.
 * attach records the scope and derives the key under LOCK, then marks the store ready. prepare and
 * release wipe the engine's key, after which it must be derived again.
 */
package util.ddl.transport;

final class CipherSession extends BaseStore {

    private static final byte[] emptyBytes;

    private static final String emptyText;

    private static final byte[] stringTable = {};


    /**
     * The container's scope, or KeyMaterial.DEFAULT when it is null. It is set in attach and
     * passed on to engine.verify.
     */
    private KeyMaterial mode;

    private CipherEngine engine;

    // Rebuilds a string from the running offsets stored in the string table
    private static String decodeString(short magic, byte xor1, int xor2) {
        byte decoded[] = new byte[47 + xor1];
        byte data[] = stringTable;

        int ptr = 227 - xor2;
        for (int i = 0, value = 84 - magic; ; ) {
            decoded[i] = (byte) value;
            if (i == (decoded.length - 1))
                break;
            value += (-data[ptr++]);
            value -= 2;
            ++i;
        }
        return new String(decoded, 0).intern();
    }

    static {
        emptyBytes = new byte[]{};
        emptyText = new String(emptyBytes);
    }

    CipherSession(String prefix) {
        super(prefix);
        // The engine starts with only a store key and no AES key. Calls into it fail until attach
        // runs init.
        engine = new CipherEngine(buildKey());
    }

    @Override
    protected final byte[] decryptBlock(byte[] block) throws StoreException {
        return engine.decryptKey(block);
    }

    @Override
    protected final byte[] encodeValue(byte[] value) throws StoreException {
        return engine.encryptValue(value);
    }

    @Override
    public final void attach(Container container) throws StoreException {
        // A store that is already ready rejects a second attach instead of deriving a new key over
        // the current one.
        if (this.isReady()) {
            throw new StoreException(decodeString((byte) stringTable[44], (byte) -stringTable[125], 122));
        }
        // Checked here because CipherEngine.init casts the container to Settings and would
        // otherwise fail with ClassCastException.
        if (!(container instanceof Settings)) {
            throw new StoreException(decodeString((byte) stringTable[122], (byte) stringTable[270], (short) stringTable[44]));
        }
        // ready is set last, after init has succeeded, so a ready store always has a key. If init
        // throws, ready stays false and attach can be called again.
        synchronized (LOCK) {
            KeyMaterial scope = ((Settings) container).getScope();
            if (scope == null) {
                scope = KeyMaterial.DEFAULT;

            }
            mode = scope;
            this.engine.init(buildKey(), container);
            ready = true;
        }
    }

    @Override
    public final boolean verify(byte[] data, byte[] signature) throws StoreException {
        if (isReady()) {
            // Empty input is rejected here with StoreException, because the HMAC helper would
            // throw IllegalArgumentException on empty data.
            if (data == null || data.length == 0) {
                throw new StoreException(decodeString((byte) stringTable[122], (byte) stringTable[44], (short) (stringTable[44] | 168)));
            }
            if (signature == null || signature.length == 0) {
                throw new StoreException(decodeString((byte) stringTable[122], (byte) stringTable[44], (short) (stringTable[44] | 168)));
            }
            // The result is taken before flush runs, and is returned after it.
            boolean verify = engine.verify(data, signature, mode);
            flush();
            return verify;
        }
        throw new StoreException(decodeString((byte) stringTable[103], (byte) stringTable[49], (short) stringTable[58]));
    }

    @Override
    protected final byte[] encodeBlock(byte[] block) throws StoreException {
        return engine.encryptKey(block);
    }

    @Override
    protected final int maxValueSize() {
        // The maximum value size is 512 KiB, that is 524288 bytes.
        return 1024 * 512;
    }

    @Override
    protected final String getName() {
        return emptyText;
    }

    @Override
    protected final void prepare() {
        // The value returned by buildKey is discarded. reset wipes the derived key, so encrypt and
        // decrypt calls throw StoreException until the engine is initialised again.
        buildKey();
        this.engine.reset();
    }

    @Override
    protected final byte[] unwrap(byte[] wrapped) throws StoreException {
        // A null row comes back as null, which is how a key with no stored value reads.
        return this.engine.decryptValue(wrapped);
    }

    @Override
    protected final void release() {
        engine.release();
    }

}
