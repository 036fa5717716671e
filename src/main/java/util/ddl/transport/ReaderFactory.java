package util.ddl.transport;

public final class ReaderFactory {
    private static final byte[] data = {};

    // Rebuilds a message from running deltas over the byte table.
    private static String decodeString(int start, int length, short offset){
        byte[] d = data;
        int size = 46 - length * 2;
        int currentDataIndex = start + 4;
        byte[] cipherText = new byte[size];
        int i = 0;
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
        return new String(cipherText, 0);
    }

    public static BaseStore createReader ( CipherSpec fileType , String path )
            throws StoreException {

        if (path == null || path.length() == 0 || fileType == null) {
            byte l = (byte)  data[11];
            byte o = (byte) data[48];
            throw new StoreException(decodeString(l, o, o).intern());
        }


        BaseStore reader ;

        switch ( fileType ) {
            case PLAIN:
                reader = new PlainStore( path ) ;
                break ;
            case SECURE
                    :
                reader = new SecureStore( path ) ;
                break ;
            case SESSION:
                reader = new CipherSession( path ) ;
                break ;
            default:
                reader = null ;
        }

        return reader ;

    }
}
