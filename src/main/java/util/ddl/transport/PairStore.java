/*
 * Stores one data block in a KeyValueStore under a fixed entry name, unlocked with a password the
 * caller passes in. openSession must open the store before writeBlock or readBlock, and both calls
 * must use the same password. The entry name, store name and error message come from decodeString,
 * a pairwise grid cipher over map with side gridSize. That is why initTables must set those fields
 * before the static block decodes the entry name. writeBlock replaces whatever the store held.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.medl.MK;

class PairStore
{
    private static KeyValueStore secureStore;

    private static char[] map;
    private static char gridSize;
    private static final byte[] keyBytes;

    static
    {
        initTables();
        keyBytes = decodeString((byte) 0x1F, "", 0x5).intern().getBytes();
    }

    static void initTables()
    {
        gridSize = 0x5;
        map = new char[]{};
    }

    // decoder
    private static String decodeString(byte shift, String encoded, int length)
    {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] table = PairStore.map;

        // buf is another name for frame; length sets the output size, and encoded must have at
        // least that many chars.
        char[] frame = new char[length];
        char[] buf = frame;
        int limit = length;

        // For example, length 5 gives limit 4: chars[4] is only shifted, and pairs (0,1) and (2,3)
        // go through the grid.
        if(length % 2 != 0) { // odd length: the last char is only shifted, the rest is decoded in pairs
            limit = length-1;
            buf[limit] = (char)(chars[limit]-shift);
        }
        for (int i = 0; i < limit; i+=2) {
            // Two equal chars cannot be placed against each other on the grid, so both are only
            // shifted.
            if(chars[i] == chars[i+1]) {// repeated letter - shift each letter
                buf[i] = (char)(chars[i]-shift);
                buf[i+1] = (char)(chars[i+1]-shift);
            } else {
                // Each char of the pair gets a row and a column from IntMath with gridSize, and
                // each output char is looked up in map at the index multiplyAdd builds from a row,
                // a column and gridSize.
                int r0 = IntMath.divide(chars[i], gridSize);
                int c0 = IntMath.remainder(chars[i], gridSize);
                int r1 = IntMath.divide(chars[i+1], gridSize);
                int c1 = IntMath.remainder(chars[i+1], gridSize);
                if (c0 == c1) { // letters are on the same column - move the rows
                    // In the shared-column case each row is moved by wrapIndex, so a move past the
                    // grid edge wraps around, and the column stays.
                    r0 = IntMath.wrapIndex(r0, gridSize);
                    r1 = IntMath.wrapIndex(r1, gridSize);
                    int idx0 = IntMath.multiplyAdd(r0, c0, gridSize);
                    int idx1 = IntMath.multiplyAdd(r1, c1, gridSize);
                    buf[i] = table[idx0];
                    buf[i+1] = table[idx1];
                } else if (r0 != r1) { // letters are at different rows and columns - swap the columns
                    // In the rectangle case each char keeps its own row but takes the other char's
                    // column.
                    int idx0 = IntMath.multiplyAdd(r0, c1, gridSize);
                    int idx1 = IntMath.multiplyAdd(r1, c0, gridSize);
                    buf[i] = table[idx0];
                    buf[i+1] = table[idx1];
                } else { // letters are at the same row - move the columns
                    // In the shared-row case only the columns are moved, again with wraparound
                    // through wrapIndex.
                    c0 = IntMath.wrapIndex(c0, gridSize);
                    c1 = IntMath.wrapIndex(c1, gridSize);
                    int idx0 = IntMath.multiplyAdd(r0, c0, gridSize);
                    int idx1 = IntMath.multiplyAdd(r1, c1, gridSize);
                    buf[i] = table[idx0];
                    buf[i+1] = table[idx1];
                }
            }
        }
        return new String(buf);
    }

    @MK static void writeBlock(byte[] password, byte[] data) throws DataStorageException
    {
	    if(secureStore.exists()) {
		    secureStore.clear();
	    }
	    // The password given here is the one readBlock must later pass to read the block back.
	    secureStore.unlock(password);
        try {
            secureStore.put(keyBytes, data);
        } finally {
            // lock runs in finally, so a failing put still leaves the store locked.
            secureStore.lock();
        }
    }

    @MK static byte[] readBlock(byte[] password) throws DataStorageException
    {
        // When no store exists, this throws a DataStorageException instead of unlocking.
        if (secureStore.exists()) {
            secureStore.unlock(password);
            try {
                return secureStore.get(keyBytes);
            } finally {
                secureStore.lock();
            }
        } else {
            throw new DataStorageException(decodeString((byte) 0xE, "", 0x17).intern());
        }
    }

    @MK static void openSession() throws DataStorageException
    {
        secureStore = SecureStoreFactory.openStore(decodeString((byte) 0x22, "", 0xC).intern());
    }
}
