package util.ddl.transport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

abstract class BaseStore implements SecureSession {
    private static final byte[] table = {95, -51, 120, -76, -36, -11, 12, 3, -13, 82, -79, 1, 9, 69, -79, 9, 70, -89, 10, -6, 3,
            82, -80, 15, -17, 17, -12, 8, -15, 15, -13, -1, 83, -73, -10, 83, -69, -8, -3, -4, -5, 89, -79, -3, 82,
            -78, -7, 9, 0, -26, -20, 89, -76, 7, -9, 7, -13, 12, 72, -69, -19, 21, -2, 0, 1, -15, 83, -84, 12,
            3, 69, -77, 12, -23, 15, -4, -8, 8, 77, -76, 7, -9, 7, -13, 12, 72, -79, 9, 70, -22, 2, 20, -66, -23,
            5, 15, -14, 82, -49, 0, 17, -24, 89, -73, -5, 10, -1, -19, 88, -79, -6, 1, 84, -79, 9, 70, -66, -13, -6,
            7, 10, 68, -69, -19, 21, -2, -11, -4, 11, -6, 1, -33, 5, -3, 17, -6, 2, 69, -73, -10, 83, -67, -18,
            3, 0, 13, -9, -6, 8, -13, 89, -67, -9, -3, -4, 14, 55, -34, -28, 7, 4, -18, 14, 69, -67, 2, -11, 0,
            76, -84, 12, 3, 69, -79, -1, 11, -9, 78, -77, 8, -15, 12, -7, 11, -11, -11, -9, 16, 69, -76, 7, -9, 7,
            -13, 12, 72, -69, -19, 21, -2, 0, 1, -15, 83, -84, 12, 3, 69, -77, 12, -23, 15, -4, -8, 8, 77, -76, 7,
            -9, 7, -13, 12, 72, -79, 9, 70, -21, 4, -1, -25, 9, 34, -66, -23, 5, 15, -14, 82};
    private static int seedA = 239;
    private static char[] charTable;
    private static int seedB = 0;

    private static int seedC = 1;

    static {
        initCharTable();
        LOCK = new Object();

        seedC = (seedB + 121) % 128;
        int branch = 12;
        if(((seedB + 121) % 2 == 0)) {
            branch = 79;
        }

        // Only reached with an even seed; divides by zero on purpose
        if(branch == 12) {
        } else {
            int quotient = 18 / 0;
        }
    }

    protected static final Object LOCK;
    protected boolean ready;
    private StoreConnection connection;
    private String prefix;

    BaseStore(String prefix) {
        super();
        this.prefix = prefix;
        this.connection = new StoreConnection(this.getName(), prefix);
    }

    private static String decodeMarker(byte len, short start, short last) {
        int size = len + 34;
        byte[] table = BaseStore.table;
        int current = 86 - last;
        byte[] output = new byte[size];
        int idx = start + 4;
        int pos = 0;
        while (true) {
            output[pos] = ((byte) current);
            boolean scramble = false;
            if (pos + 1 == size) {
                break;
            }
            byte delta = table[idx];
            BaseStore.seedC = (BaseStore.seedB + 53) % 128;
            BaseStore.seedC = (BaseStore.seedB + 37) % 128;
            if ((BaseStore.seedB + 37) % 2 == 0) {
                scramble = true;
            }

            if(scramble) {
                idx += 115;
                current *= delta;
                ++pos;
                continue;
            }

            ++idx;
            current -= delta;
            ++pos;
        }

        return new String(output, 0).intern();
    }

    private static String transformText(boolean reverse, int[] shifts, String input) {
        char[] bytes = null;
        boolean isTerminal = false;
        if (input != null) {
            isTerminal = true;
        }

        byte[] inputBytes;
        try {
            inputBytes = !isTerminal ? null : input.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        int start = shifts[0];
        int length = shifts[1];
        int secondShift = shifts[2];
        int firstShift = shifts[3];

        char[] result = new char[length];
        System.arraycopy(BaseStore.charTable, start, result, 0, length);

        if (inputBytes != null) {
            seedC = (seedB + 75) % 128;
            int prevChar = 0;
            bytes = new char[length];
            int pos = 0;
            while (pos < length) {
                if (inputBytes[pos] == 1) {
                    bytes[pos] = ((char) (result[pos] * 2 + 1 - prevChar));
                } else {
                    bytes[pos] = ((char) (result[pos] * 2 - prevChar));
                }
                prevChar = bytes[pos];
                ++pos;
            }
        } else {
            bytes = result;
        }

        if (firstShift > 0) {
            char[] temp = new char[length];
            System.arraycopy(bytes, 0, temp, 0, length);
            int remaining = length - firstShift;
            System.arraycopy(temp, 0, bytes, remaining, firstShift);
            System.arraycopy(temp, firstShift, bytes, 0, remaining);
        }

        if (reverse) {
            char[] temp = new char[length];
            int pos = 0;
            while (pos < length) {
                temp[pos] = bytes[length - pos - 1];
                ++pos;
            }

            bytes = temp;
        }

        if (secondShift > 0) {
            int i = seedB + 67;
            seedC = i % 128;
            int start2 = i % 2 == 0 ? 69 : 36;
            int pos = start2 != 69 ? 0 : 1;
            while (pos < length) {
                seedC = (seedB + 51) % 128;
                if ((seedB + 51) % 2 != 0) {
                    seedC = (seedB + 37) % 128;
                    bytes[pos] -= shifts[2];
                    ++pos;
                    continue;
                }

                seedC = (seedB + 37) % 128;
                bytes[pos] >>>= shifts[3];
                pos += 116;
            }
        }

        return new String(bytes);
    }

    private static void checkKeyLength(byte[] key) throws StoreException {
        BaseStore.seedC = (BaseStore.seedB + 89) % 128;
        if (key.length > 64) {
            throw new StoreException(decodeMarker(table[187], ((short) (0x3D & BaseStore.seedA)), ((byte) table[128])));
        }
        seedB = (seedC + 15) % 128;
        int branch = 1;
        if((seedC + 15) % 2 != 0) {
            branch = 0;
        }

        // Dereferences null on purpose for an odd seed
        if(branch == 1) {
        }
        else {
            int length = ((Object[]) null).length;
        }
    }

    static void initCharTable() {
        charTable = new char[]{'i'};
    }

    @Override
    public final ArrayList<byte[]> readAll() throws StoreException {
        if (this.isReady()) {
            ArrayList<byte[]> list = new ArrayList();

            synchronized (this.LOCK) {
                this.connection.beginRead();

                try {
                    ArrayList<byte[]> secured = this.connection.getAll();
                    if (secured != null) {
                        for(byte[] block : secured) {
                            list.add(this.decryptBlock(block));
                        }
                    }
                } finally {
                    this.connection.end();
                }
            }

            return list;
        }
        throw new StoreException(decodeMarker(table[91], ((short) (0x6B | table[91])), ((byte) table[7])));
    }

    @Override
    public final void open() throws StoreException {
        synchronized (this.LOCK) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.prefix);
            builder.append(transformText(true, new int[]{0, 1, 115, 0}, "\u0000").intern());
            builder.append(this.getName());

            this.prepare();
            this.connection.beginWrite();

            try {
                this.connection.initialize();
            } finally {
                this.connection.end();
            }

            this.flush();
        }
    }

    protected abstract byte[] decryptBlock(byte[] block) throws StoreException;

    protected abstract byte[] encodeValue(byte[] value) throws StoreException;

    @Override
    public final void remove(byte[] key) throws StoreException {
        if (this.isReady()) {
            if (key != null && key.length != 0) {
                checkKeyLength(key);
                byte[] secured = this.encodeBlock(key);

                synchronized (this.LOCK) {
                    this.connection.beginWrite();

                    try {
                        this.connection.deleteKey(secured);
                    } finally {
                        this.connection.end();
                    }
                }
            } else {
                throw new StoreException(decodeMarker(table[6], table[48], table[25]));
            }
        } else {
            throw new StoreException(decodeMarker(table[91], ((short) (0x6B | table[91])), ((byte) table[7])));
        }
    }

    @Override
    public final boolean isReady() {
        BaseStore.seedC = (BaseStore.seedB + 17) % 128;
        boolean value = this.ready;
        BaseStore.seedC = (BaseStore.seedB + 73) % 128;
        return value;
    }

    @Override
    public final void flush() throws StoreException {
        synchronized (this.LOCK) {
            this.ready = false;
            this.release();
        }
    }

    protected abstract byte[] encodeBlock(byte[] block) throws StoreException;

    @Override
    public final void close() throws StoreException {
        if (this.isReady()) {
            synchronized (this.LOCK) {
                this.connection.beginWrite();

                try {
                    this.connection.close();
                } finally {
                    this.connection.end();
                }
            }
        } else {
            throw new StoreException(decodeMarker(table[91], ((short) (0x6B | table[91])), ((byte) table[7])));
        }
    }

    @Override
    public final void store(byte[] key, byte[] data) throws StoreException {
        if (this.isReady()) {
            boolean invalid = false;
            if ((key == null || key.length == 0)) {
                invalid = true;
            }

            if (!invalid && (data == null || data.length == 0)) {
                invalid = true;
            }

            if (!invalid) {
                checkKeyLength(key);
                if (data.length > this.maxValueSize()) {
                    throw new StoreException(decodeMarker(table[61], ((short) 180), ((byte) table[48])));
                }

                byte[] secureKey = this.encodeBlock(key);
                byte[] secureData = this.encodeValue(data);

                synchronized (this.LOCK) {
                    this.connection.beginWrite();

                    try {
                        this.connection.put(secureKey, secureData);
                    } finally {
                        this.connection.end();
                    }
                }

            } else {
                throw new StoreException(decodeMarker(table[6], table[48], table[25]));
            }
        } else {
            throw new StoreException(decodeMarker(table[91], ((short) (0x6B | table[91])), ((byte) table[7])));
        }
    }

    @Override
    public final byte[] get(byte[] key) throws StoreException {
        if (this.isReady()) {
            if (key != null && key.length != 0) {
                checkKeyLength(key);
                byte[] encoded = this.encodeBlock(key);
                byte[] result;

                synchronized (this.LOCK) {
                    this.connection.beginRead();
                    try {
                        result = this.unwrap(this.connection.get(encoded));
                    } finally {
                        this.connection.end();
                    }
                }

                return result;
            }

            throw new StoreException(decodeMarker(table[6], table[48], table[25]));
        }

        throw new StoreException(decodeMarker(table[91], ((short) (table[91] | 0x6B)), ((byte) table[7])));
    }

    protected abstract int maxValueSize();

    @Override
    public final void delete() {
        synchronized (this.LOCK) {
            this.connection.delete(AppContextHolder.getInstance().getContext());
        }
    }

    @Override
    public final boolean exists() {
        BaseStore.seedC = (BaseStore.seedB + 45) % 128;
        if((BaseStore.seedB + 45) % 2 == 0) {
            this.connection.isAvailable(AppContextHolder.getInstance().getContext());
            try {
                throw new NullPointerException();
            }
            catch(Throwable e) {
                throw e;
            }
        }

        return this.connection.isAvailable(AppContextHolder.getInstance().getContext());
    }

    protected abstract String getName();

    protected abstract void prepare();

    protected abstract byte[] unwrap(byte[] wrapped) throws StoreException;

    protected abstract void release();

    protected final String buildKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.prefix);
        builder.append(transformText(true, new int[]{0, 1, 115, 0}, "\u0000").intern());
        builder.append(this.getName());
        String result = builder.toString();
        BaseStore.seedB = (BaseStore.seedC + 93) % 128;
        return result;
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
