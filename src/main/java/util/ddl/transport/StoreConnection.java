/*
 * Wraps one SQLite table of blob key and value pairs on top of SqlStore. A caller opens it with
 * beginRead or beginWrite, runs one query or change, then calls end. Every write method marks the
 * transaction that beginWrite opened as successful, so writes must come after beginWrite, while
 * reads need only beginRead.
 */
package util.ddl.transport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * One store table: rows of encoded key (in getKeyColumn) and encoded value (in getValueColumn).
 * Writes run inside the transaction that beginWrite opens and mark it successful, since end closes
 * the database without doing so.
 */
final class StoreConnection extends SqlStore {

    StoreConnection(String name, String filePath) {
        super(name, filePath);
    }

    void beginRead() {
        openReadable();
    }

    void beginWrite() {
        openWritable();
        // This is the transaction that initialize, deleteKey and put later mark successful;
        // without it setTransactionSuccessful would throw IllegalStateException.
        getDatabase().beginTransaction();
    }

    void end() {
        super.close();
    }

    void initialize() {
        SQLiteDatabase database = getDatabase();
        createSchema(database);
        database.setTransactionSuccessful();
    }

    /**
     * Returns only the stored keys, in cursor order, and an empty list for an empty table; the
     * finally block closes the cursor even when a read fails.
     */
    ArrayList<byte[]> getAll() {
        ArrayList<byte[]> keys = new ArrayList<byte[]>();
        Cursor cursor = getDatabase().query(getName(), new String[]{getKeyColumn()}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getBlob(0));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    void deleteKey(byte[] key) {
        SQLiteDatabase database = getDatabase();
        deleteRow(database, key);
        database.setTransactionSuccessful();
    }

    private void deleteRow(SQLiteDatabase database, byte[] key) {
        SQLiteStatement statement = database.compileStatement(
                "DELETE FROM " + getName() + " WHERE " + getKeyColumn() + " = ?");
        try {
            statement.bindBlob(1, key);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Deleting and then inserting works as an upsert, so an existing key ends with one row holding
     * the new value. If insertOrThrow throws, setTransactionSuccessful is skipped and the
     * transaction is not marked successful.
     */
    void put(byte[] key, byte[] value) {
        SQLiteDatabase database = getDatabase();
        deleteRow(database, key);
        ContentValues values = new ContentValues();
        values.put(getKeyColumn(), key);
        values.put(getValueColumn(), value);
        database.insertOrThrow(getName(), null, values);
        database.setTransactionSuccessful();
    }

    byte[] get(byte[] key) {
        // Blob keys are matched through their hex text so that the key stays a bound parameter.
        Cursor cursor = getDatabase().query(getName(), new String[]{getValueColumn()},
                "hex(" + getKeyColumn() + ") = ?", new String[]{toHex(key)}, null, null, null);
        try {
            // Only the first matching row is read, and null is returned when no row matches.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    boolean isAvailable(Context context) {
        return exists(context);
    }

    /**
     * Uppercase hex matches the text that SQLite's hex() produces, so bytes 0x0A, 0xFF give
     * "0AFF". Masking with 0xFF stops a negative byte from formatting as sign-extended FFFFFFFF.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02X", value & 0xFF));
        }
        return builder.toString();
    }
}
