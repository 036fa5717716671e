/*
 * Base for a SQLite store whose database file name is a caller path plus a decoded suffix. The
 * constructor validates the name and path. openWritable and openReadable each build an OpenHelper
 * on the context from AppContextHolder and keep the database it opens. close ends any open
 * transaction and then closes. createSchema runs a decoded statement, then one built from decoded
 * pieces, the store name, and the key and value column names. OpenHelper.onUpgrade runs a
 * statement built around the name and then calls onCreate. The static counters latch and visits
 * are rewritten modulo 128 throughout, and several methods branch on their parity.
 */
package util.ddl.transport;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

abstract class SqlStore {

    private static final byte[] data = {};

    // Rebuilds a string from running deltas over the byte table.
    private static String decodeString(short length, int start, short offset) {
        // The seed is offset + 73 and the output is length + 7 bytes, so a length of 0 gives 7.
        // The index is incremented before each read, so the first table byte used is at start + 5,
        // and each step adds 7 minus that entry.
        int accumulator = offset + 73;
        byte[] d = data;
        int currentDataIndex = start + 4;
        byte[] cipherText = new byte[length + 7];
        int i = 0;
        while (true) {
            cipherText[i] = (byte) accumulator;

            if (i == cipherText.length - 1) {
                break;
            } else {
                currentDataIndex++;
                accumulator += 7 - d[currentDataIndex];
                // These counter updates do not feed into the decoded bytes.
                latch = (visits + 109) % 128;
                visits = (latch + 9) % 128;

                i++;
            }
        }

        return new String(cipherText, 0);
    }

    private SQLiteDatabase database;

    private String fileName;
    private String name = null;

    private OpenHelper helper;

    SqlStore ( String nameParam , String filePath ) {
        // A null or empty name or path is rejected with IllegalArgumentException.
        if (nameParam == null || nameParam.length() == 0 || filePath == null || filePath.length() == 0)
            throw new IllegalArgumentException (decodeString( (byte) -data[4] ,  data[5],   (byte) (data[5] + 1)).intern() );

        // mask is 111 after static initialisation, so flag is 2 and flag | 33 is 35.
        byte flag = (byte) (mask & 2);
        // exists, delete and OpenHelper all use this composed name, so it must stay stable between
        // runs.
        fileName = filePath
                + decode(1 , 185 , true , 1  , "" ).intern() +
                decodeString( flag ,  (byte) (flag | 33)  ,  data[8] ).intern() ;
        name = nameParam ;

    }

    protected static String getValueColumn ( ) {
        visits = (latch + 97) % 128;
        byte length;
        byte start;
        int offset;
        // The parity of latch + 97 picks which table entries seed the decoding; mask & 47 is 47
        // and mask & 29 is 13.
        if ((latch + 97) % 2 != 0) {
            length = (byte) (data[12] + 1);
            start = (byte) (length | 60);
            offset = mask & 47;
        } else {
            length = (byte) (data[44] - 1);
            start = (byte) (length | 50);
            offset = mask & 29;
        }
        String output = decodeString( length , start , (byte) offset ).intern();
        visits = (latch + 39) % 128;
        if ((latch + 39) % 2 != 0) {
            throw new NullPointerException();
        }
        return output;
    }

    // Shifts each char, optionally rotates the result left by range and optionally reverses it.
    private static String decode ( int rotation ,
                                   int offset      ,
                                   boolean  reverse    ,
                                   int length   ,
                                   String value) {
        char[] source = null;
        if (value != null) {
            visits = (latch + 27) % 128;
            if ((latch + 27) % 2 != 0) {
                value.toCharArray();
                throw new NullPointerException();
            }
            source = value.toCharArray();
        }
        // The loop runs length times and indexes source, so source needs at least length chars.
        char[] chars = new char[length];
        int i = 0;

        while (i < length) {
            visits = (117 + latch) % 128;

            // With touch at 90, each char shifts by offset - 90; an offset of 185 adds 95.
            chars[i] = (char) (source[i] + offset);
            chars[i] -= touch;

            i++;
        }
        if (rotation > 0) {

            char[] copy = new char[length];

            System.arraycopy(chars, 0, copy, 0, length);

            // This rotates left: for length 5 and rotation 2, "abcde" becomes "cdeab". The
            // rotation is applied before any reversal.
            int partition = length - rotation;

            System.arraycopy(copy, 0, chars, partition, rotation);

            System.arraycopy(copy, rotation, chars, 0, partition);
        }
            if (reverse) {

                char[] reversed = new char[length];

                int cursor = 0;

                while (cursor < length) {
                    visits = (51 + latch) % 128;

                    reversed[cursor] = chars[length - cursor - 1];

                    cursor++;
                }
                chars = reversed;
            }
            String result = new String(chars);
            latch = (visits + 33) % 128;



        return result;
    }

    protected static String getKeyColumn ( ) {
        latch = (visits + 5) % 128;

        String output = decodeString(  (data[44]) , (byte) (42 | (data[44])) , (data[22]) ).intern();

        visits = (latch + 109) % 128;

        return output;
    }



    /**
     * The field initializers run before the static block, so latch ends at (0 + 69) % 128 = 69,
     * touch at 90 and mask at 111.
     */
    private static int latch = 1;
    private static int touch = 0;
    private static int visits = 0;
    private static int mask = 0;

    static {
        initTouch();
        mask = 111;
        latch = (visits + 69) % 128;
    }

    static void initTouch ( ) {
        touch = 90;
    }



    protected final void openWritable ( ) throws SQLException {

        helper = new OpenHelper( AppContextHolder.getInstance ( ).getContext () ) ;

        // Getting the database may invoke the helper's onCreate or onUpgrade before onOpen.
        database = helper.getWritableDatabase () ;
        visits = (latch + 113) % 128;
    }

    protected final boolean exists ( Context context ) {
        visits = (9 + latch) % 128;

        // Matches the exact composed file name among this context's databases.
        boolean isFound = Arrays.asList( context.databaseList() ).contains( fileName ) ;
        visits = (latch + 13) % 128;
        if (visits%2 != 0) {
            throw new ArithmeticException();
        }

        return isFound ;
    }

    protected final void delete ( Context context ) {
        context.deleteDatabase( fileName ) ;
    }

    protected final void openReadable ( ) throws SQLException {

        helper = new OpenHelper( AppContextHolder.getInstance () .getContext () ) ;

        database = helper.getReadableDatabase () ;
        latch = (visits + 51) % 128;
    }

    public void close ( ) {
        latch = (visits + 3) % 128;

        if (latch % 2 == 0) {
            throw new NullPointerException();
        }
        // If nothing was ever opened, there is nothing to close.
        if ( database == null ) {
            return;
        }

        try {

            // Ending a transaction that was never marked successful rolls it back before the
            // close.
            if ( database.inTransaction() )
                database.endTransaction() ;

        }
        catch ( Exception soft ) {

            // Any Exception from ending the transaction is swallowed once the database is closed.
            if ( database.isOpen() ) {
                database.close() ;
                visits = (latch + 53) % 128;
            }
            return;

        }
        catch ( Throwable hard ) {

            // Errors that are not Exceptions still close the database and are then rethrown.
            if ( database.isOpen() )
                database.close() ;
            throw hard;

        }

        if ( database.isOpen() ) {
            visits = (latch + 25) % 128;
            database.close() ;
            if ((latch + 25) % 2 != 0) {
                throw new ArithmeticException();
            }
        }
    }

    protected final void createSchema ( SQLiteDatabase database ) {
        database.execSQL(
                decode(  13 , 178 , false , 23 , "" ).intern()
        );

        // The pieces are appended in a fixed order: decoded text, the store name, decoded text,
        // the key column, decoded text, the value column, and closing decoded text.
        final StringBuilder compositeStructure =
                new StringBuilder(
                        decode(
                                7 , 156 , true , 28 , "" ).intern() ).append(
                        this.name ).append(
                        decode(
                                31 , 182 , true , 42 , "" ).intern()
                ).append(
                        getKeyColumn() ).append(
                        decode(
                                5 , 153 , false , 16 , "" ).intern()
                )
                        .append(
                                getValueColumn() ).append(
                        decode(
                                16 , 154 , true , 16 , "" ).intern()

                ) ;

        database.execSQL(
                compositeStructure.toString()
        ) ;

        visits = (latch + 87) % 128;

        if ((latch + 87) % 2 != 0) {
            throw new ArithmeticException();
        }
    }

    protected final SQLiteDatabase getDatabase ( ) {
        visits = (latch + 89) % 128;
        if ((latch + 89) % 2 != 0) {
            throw new ArithmeticException();
        }
        // Null until openWritable or openReadable has run.
        return this.database;

    }

    protected final String getName ( ) {
        latch = (visits + 15) % 128;

        String built = this.name;
        latch = (visits + 41) % 128;

        return built ;
    }

    final class OpenHelper extends SQLiteOpenHelper {

        private static long decodeKey = -9087048629424648408L;
        private static int latch = 1;
        private static int visits = 0;
        /**
         * Held so that onUpgrade can read the enclosing store's name.
         */
        private SqlStore outer;

        OpenHelper (Context context ) {
            // Version 1 is passed, so onUpgrade runs only when the stored version differs from 1.
            super( context , fileName , null , 1 ) ;
            outer = SqlStore.this;
        }

        @Override
        public final void onCreate( SQLiteDatabase database ) {
            visits = (latch + 29) % 128;
            if ((29 + latch) % 2 != 0) {
                throw new ArithmeticException();
            }
        }

        public final void onOpen(SQLiteDatabase database){
            latch = (visits + 85) % 128;
        }

        // Scrambles with the key, then unmasks every char after the first four.
        private static String decode ( String value ) {
            visits = (latch + 27) % 128;

            char[] source = ( value != null ) ? value.toCharArray() : null ;
            char[] jumbled = BitShuffle.shuffleByMask( decodeKey , source ) ;

            int cursor = 4;
            while (cursor < jumbled.length) {
                latch = (visits + 41) % 128;

                // Each char from index 4 is XORed with one of the first four chars (cursor % 4)
                // and with the low 16 bits of decodeKey * (cursor - 4); at cursor 4 that product
                // is 0. The first four chars are then dropped from the result.
                jumbled[cursor] = (char) (jumbled[cursor] ^ jumbled[cursor %  4] ^ (decodeKey * (cursor - 4))) ;

                cursor++;
            }
            return new String( jumbled , 4 , jumbled.length - 4 ) ;
        }


        public final void onUpgrade ( SQLiteDatabase database , int oldVersion , int newVersion ) {
            // A null database skips the statement and goes straight to the counter update.
            if (database != null) {
                final StringBuilder transformed = new StringBuilder(
                        decode(
                                "" ).intern()
                )
                        .append(
                                outer.name
                        )
                        .append(
                                decode(
                                        "" ).intern()
                        ) ;

                database.execSQL(
                        transformed.toString()
                ) ;

                // Once the name-based statement has run, onCreate is run on the same database.
                this.onCreate( database ) ;
                latch = (visits + 65) % 128;

            }
            latch = (visits + 115) % 128;

        }
    }
}
