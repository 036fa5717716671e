/*
 * A single shared instance, created when the class loads, holds the four tables in sboxes for
 * every user.
 */
package util.ddl.transport;

// The S-boxes of the string-hiding Feistel cipher; their data is stripped, so the tables stay empty.
class BlowfishTables {
    static final BlowfishTables instance = new BlowfishTables();

    final int[][] sboxes = new int[4][0];
}
