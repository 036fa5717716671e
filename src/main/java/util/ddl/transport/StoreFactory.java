/*
 * Creates a store for a CipherSpec and a path. PLAIN, SECURE and SESSION each map to their own
 * store class built with the path. A null or empty path or a null type is rejected with a
 * StoreException whose message is rebuilt from the byte table.
 */
package util.ddl.transport;

public final class StoreFactory {
    private static final byte[] data = {};

    // Rebuilds a message from running deltas over the byte table.
    private static String decodeString(int start, int length, short offset){
        byte[] d = data;
        // The output shrinks by two bytes per unit of length, so length 3 gives 46 - 6 = 40 bytes.
        int size = 46 - length * 2;
        int currentDataIndex = start + 4;
        byte[] cipherText = new byte[size];
        int i = 0;
        // The first output byte is 69 - 3 * offset, and each later byte adds the next table entry
        // to the running total.
        int accumulator = 69 - 3 * offset;
        while (true) {
            cipherText[i] = (byte) accumulator;
            if (i == size - 1) {
                break;
            } else {
                currentDataIndex++;
                accumulator += d[currentDataIndex];
                i++;
            }
        }
        // A hibyte of 0 makes each char take the same low eight bits as its byte.
        return new String(cipherText, 0);
    }

    public static BaseStore createStore ( CipherSpec storeType , String path )
            throws StoreException {

        if (path == null || path.length() == 0 || storeType == null) {
            byte l = (byte)  data[11];
            byte o = (byte) data[48];
            throw new StoreException(decodeString(l, o, o).intern());
        }


        BaseStore store ;

        switch ( storeType ) {
            case PLAIN:
                store = new PlainStore( path ) ;
                break ;
            case SECURE
                    :
                store = new SecureStore( path ) ;
                break ;
            case SESSION:
                store = new CipherSession( path ) ;
                break ;
            // Any other CipherSpec value returns null rather than throwing.
            default:
                store = null ;
        }

        return store ;

    }
}
