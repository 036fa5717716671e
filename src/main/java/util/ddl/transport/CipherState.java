/*
 * Holds a cloned copy of the given round keys, so later changes to the caller's array do not reach
 * it, plus four empty int tables; the other constructor arguments are not stored.
 */
package util.ddl.transport;

// Round keys and S-boxes of the string-hiding Feistel cipher that DecryptingInputStream runs.
// The S-box data is stripped, so the tables stay empty and no key schedule is run.
final class CipherState {
    final int[] roundKeys;
    final int[][] keyTable = new int[4][0];

    CipherState(int[] keys, int rounds, boolean decrypt, boolean flag) {
        roundKeys = keys.clone();
    }
}
