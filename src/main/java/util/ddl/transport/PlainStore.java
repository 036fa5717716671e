/*
 * Passes keys and values to the base store's connection unchanged. Every encode, decrypt and
 * unwrap hook returns its argument, and prepare and release do nothing. attach only sets the ready
 * flag, which readAll, get, store, remove and close check before they touch the connection. verify
 * always returns false. The value size limit is Integer.MAX_VALUE, so the base store's key checks
 * are the only limit on input.
 */
package util.ddl.transport;

final class PlainStore extends BaseStore {

    private static final String typeName;
    private static final byte[] encodedTable = {116, 81, 71, -33, 22, 3, 12, -81, 79,
            -6, 17, -10, 9, -9, -66, 75, 12, -81, 80, 3, 7, -82, 75, 6, 5, -2, -5, 10, -6, 11,
            8, -13, 1, -66, 72, 11, 5, -80, 86, -10, 3, 12, -81, 77, 0, 7, -8, -66, 81,
            -7, -68, 53, 35, -3, 5, -15, 8, 0, -53, 32, 9, -14, 7, -5, -69, 86, -3, -77,
            81, 3, -9, 11, -76, 67, 13, 8, -11, -2, 5, 23, -87, 81, 3, -9, 11, -7, 1, -66,
            70, -1, 21, -17, 3, 1, 20, -12, -53, -12, 50, 30, -5, -2, 20, -12, -67, 69,
            11, 5, 6, -12, -67, 72, 5, 11, 3, 3, -82, 86, -10, -1, -67, 85, 3, -3, 5, -15,
            8, 0};

    static {
        // getName returns the text built from these bytes, and the base constructor passes it to
        // the connection; the static block sets it before any constructor can run.
        byte[] types = {115, 116, 97, 110, 100, 97, 114, 100};
        typeName = new String(types);
    }

    PlainStore(String prefix) {
        super(prefix);
    }

    /**
     * Builds a message of 70 - sizeStep * 14 bytes, so a sizeStep of 4 gives 14 bytes. The running
     * value starts at 84 - seed * 2, each later byte adds table[index] - 2, and each stored value
     * keeps only its low 8 bits.
     */
    private static String decodeValue(short seed, byte offset, int sizeStep) {
        int size = 70 - sizeStep * 14;
        byte[] table = encodedTable;
        byte[] output = new byte[size];
        int index = offset * 55 + 4;
        int current = 84 - seed * 2;
        int pos = 0;
        while (true) {
            output[pos] = ((byte) current);
            if (pos == size - 1) {
                break;
            }

            ++pos;
            byte delta = table[index];
            ++index;
            current += delta - 2;
        }

        return new String(output, 0);
    }

    @Override
    protected byte[] decryptBlock(byte[] block) throws StoreException {
        return block;
    }

    @Override
    protected byte[] encodeValue(byte[] value) throws StoreException {
        return value;
    }

    @Override
    public void attach(Container container) throws StoreException {
        // A second attach on a store that is already ready throws instead of resetting it.
        if (!this.isReady()) {
            super.ready = true;
            return;
        }

        throw new StoreException(decodeValue(((byte) encodedTable[44]), ((byte) encodedTable[32]), ((byte) encodedTable[44])).intern());
    }

    @Override
    public boolean verify(byte[] data, byte[] signature) throws StoreException {
        // Reports every signature as invalid, whatever the input.
        return false;
    }

    @Override
    protected byte[] encodeBlock(byte[] block) throws StoreException {
        return block;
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
    }

    @Override
    protected byte[] unwrap(byte[] wrapped) throws StoreException {
        return wrapped;
    }

    @Override
    protected void release() {
    }
}
