/*
 * Decrypts a wrapped byte stream in 8-byte blocks through FeistelCipher and hands the plaintext
 * out one byte at a time. The constructor clamps the round count, builds a CipherState from the
 * keys, seeds the chaining block from keyBytes when mode is 2, and reads one source value ahead
 * into pending. read() refills the block whenever position reaches 8, and uses that look-ahead
 * value to spot the final block and strip its trailing padding. The array read and skip loop over
 * a no-argument method of this stream, looked up by a name that decodeString builds, and stop at
 * the first -1.
 */
package util.ddl.transport;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;

public final class DecryptingInputStream extends FilterInputStream {
    private static final byte[] bytesTable = {};
    private static int counter = 26;
    /**
     * Previous ciphertext block in mode 2, XORed into each freshly decrypted block; in other modes
     * it stays all zero and is not read.
     */
    private int[] chainBlock;
    private CipherState cipher;
    /**
     * Current block, holding plaintext byte values 0 to 255 once decrypted, or -1 for padding and
     * end of stream.
     */
    private int[] block;
    /**
     * Copy of the current ciphertext, kept because decryption overwrites block before the
     * ciphertext can become the next chaining block.
     */
    private int[] nextChain;
    private final int rounds;
    /**
     * One source value read ahead of the current block; -1 here means the block just decrypted is
     * the last one.
     */
    private int pending;
    /**
     * Two-word output of FeistelCipher.processBlock, with the left half at 0 and the right half at
     * 1.
     */
    private int[] result;
    private int mode;
    /**
     * Index of the next byte to hand out from block; 8 means the block is used up and must be
     * refilled.
     */
    private int position;

    public DecryptingInputStream(InputStream stream, int[] keys, byte[] keyBytes, int roundCount, boolean flag, int mode) {
        super(stream);
        try {
            // Clamps the round count to 3..16, e.g. 2 becomes 3, 20 becomes 16 and 10 stays 10.
            this.rounds = Math.min(Math.max(roundCount, 3), 16);
            block = new int[8];
            chainBlock = new int[8];
            nextChain = new int[8];
            result = new int[2];
            // Starting at 8 makes the first read() fill a block instead of returning the zeros of
            // a new array.
            position = 8;
            this.mode = mode;
            // In mode 2 the first eight bytes of keyBytes become the initial chaining block; fewer
            // than eight makes arraycopy throw IndexOutOfBoundsException.
            if (mode == 2) {
                System.arraycopy(toIntArray(keyBytes), 0, chainBlock, 0, 8);
            }
            cipher = new CipherState(keys, this.rounds, true, flag);
            InputStream in = this.in;
            int intValue;
            try {
                byte shift = (byte)(bytesTable[5] - 1);
                byte offset = (byte)-bytesTable[5];
                // Calls a no-argument InputStream method, looked up by a name decodeString builds,
                // on the wrapped stream and takes its Integer result as the first look-ahead
                // value.
                intValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null).invoke(in, null);
            } catch (Throwable ex) {
                // Reflection wraps an exception thrown by the invoked method, so its cause is
                // thrown to surface the stream's own exception; a failure of the lookup itself has
                // no cause and is thrown as is.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
            pending = intValue;
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave a constructor that declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Widens signed bytes to 0..255, e.g. byte -1 becomes 255 and 0x7f stays 127.
     */
    private static int[] toIntArray(byte[] bs) {
        int length = bs.length;
        int[] is = new int[length];
        for (int index = 0; index < length; index++) {
            is[index] = bs[index] & 0xff;
        }
        return is;
    }

    // Builds a string from the byte table using the given parameters.
    private static String decodeString(short shift, int offset, int step) {
        // Writes shift * 3 + 4 bytes: the first is step * 4 + 114, and each later one is the one
        // before plus the next table entry minus 5, with entries taken from index offset + 5
        // onward.
        int start = offset + 4;
        byte[] table = bytesTable;
        int length = shift * 3 + 4;
        int key = step * 4 + 114;
        byte[] out = new byte[length];
        int n1 = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int flag;
        if (table == null) {
            n1 = start;
            n2 = 0;
            int tmp = length;
            n3 = length;
            length = tmp;
            flag = 1;
        } else {
            n4 = start;
            int tmp = 0;
            n5 = key;
            n6 = tmp;
            flag = 0;
        }
        while (true) {
            if (flag != 0) {
                int tmp = key + n3 - 5;
                n6 = n2;
                n4 = n1;
                n5 = tmp;
                flag = 0;
                continue;
            }
            out[n6] = (byte) n5;
            int tmp = n6 + 1;
            if (tmp == length) {
                // The hibyte String constructor turns each byte into one char with a zero high
                // byte.
                return new String(out, 0);
            }
            int next = n4 + 1;
            n3 = table[next];
            n2 = tmp;
            key = n5;
            n1 = next;
            flag = 1;
        }
    }

    @Override
    public final int available() {
        // Counts only bytes left in the decrypted block, not data still in the wrapped stream, so
        // it is 0 before the first read and right after a block is used up.
        return 8 - position;
    }

    @Override
    public final boolean markSupported() {
        // Block and chaining state can't be rewound, so mark and reset are not offered.
        return false;
    }

    @Override
    public final int read() {
        try {
            // Reads and decrypts the next 8-byte block once the current one is used up.
            if (position == 8) {
                // After the end, every byte of the block is -1, so each later call returns -1 and
                // refills the block the same way.
                if (pending == -1) {
                    Arrays.fill(block, -1);
                } else {
                    // The look-ahead value becomes the first ciphertext byte, and seven more come
                    // from the wrapped stream through the same reflective call as in the
                    // constructor.
                    block[0] = pending;
                    for (int index = 1; index < 8; index++) {
                        InputStream in = this.in;
                        int intValue;
                        try {
                            byte shift = (byte)(bytesTable[5] - 1);
                            byte offset = (byte)-bytesTable[5];
                            intValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null)
                                    .invoke(in, null);
                        } catch (Throwable ex) {
                            Throwable cause = ex.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw ex;
                        }
                        block[index] = intValue;
                    }
                    // Must happen before the processBlock output replaces block, since the
                    // chaining value is the ciphertext, not the plaintext.
                    if (mode == 2) {
                        System.arraycopy(block, 0, nextChain, 0, block.length);
                    }
                    // Packs the eight bytes big-endian into two ints, e.g. bytes 01 02 03 04 give
                    // left 0x01020304; the masks drop bits above each byte, and ~0xffffff keeps
                    // only the top eight bits of the first shift.
                    FeistelCipher.processBlock((block[0] << 24 & ~0xffffff) + (block[1] << 16 & 0xff0000) + (block[2] << 8 & 0xff00)
                            + (block[3] & 0xff), (block[4] << 24 & ~0xffffff) + (block[5] << 16 & 0xff0000) + (block[6] << 8 & 0xff00)
                            + (block[7] & 0xff), false, rounds, cipher.roundKeys, cipher.keyTable, result);
                    int left = result[0];
                    int right = result[1];
                    // The unsigned shift avoids sign extension so the top byte stays in 0..255;
                    // the other bytes are masked with 0xff.
                    block[0] = left >>> 24;
                    block[1] = left >> 16 & 0xff;
                    block[2] = left >> 8 & 0xff;
                    block[3] = left & 0xff;
                    block[4] = right >>> 24;
                    block[5] = right >> 16 & 0xff;
                    block[6] = right >> 8 & 0xff;
                    block[7] = right & 0xff;
                    // Mode 2 XORs the plaintext with the previous ciphertext and only then stores
                    // this block's ciphertext as the next chain value; doing these in the other
                    // order would XOR each block with its own ciphertext.
                    if (mode == 2) {
                        for (int index = 0; index < 8; index++) {
                            block[index] = (block[index] ^ chainBlock[index]) & 0xff;
                        }
                        System.arraycopy(nextChain, 0, chainBlock, 0, nextChain.length);
                    }
                    // Reads one more value ahead so the block just decrypted is known to be the
                    // last one before any of it is returned.
                    InputStream in = this.in;
                    int intValue;
                    try {
                        byte shift = (byte)(bytesTable[5] - 1);
                        byte offset = (byte)-bytesTable[5];
                        intValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null)
                                .invoke(in, null);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    pending = intValue;
                    // On the last block the final plaintext byte counts the padding: with block[7]
                    // = 3, indexes 5, 6 and 7 become -1 and reads end after five bytes; 0 strips
                    // nothing, and a count above 8 makes the start index negative so Arrays.fill
                    // throws.
                    if (pending == -1) {
                        int last = block[7];
                        Arrays.fill(block, 8 - last, 8, -1);
                    }
                }
                position = 0;
            }
            int index = position;
            position = index + 1;
            // Returns 0..255 for data and -1 for padding or end.
            return block[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final int read(byte[] bs, int off, int len) {
        try {
            // A zero length returns 0 without touching the stream.
            if (len == 0) {
                return 0;
            }
            int intValue;
            try {
                byte shift = (byte)(bytesTable[5] - 1);
                byte offset = (byte)-bytesTable[5];
                // Invokes a no-argument method of this stream, looked up by a built name, once per
                // byte; -1 on the first call means no data at all.
                intValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null).invoke(this, null);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
            if (intValue == -1) {
                return -1;
            }
            bs[off] = (byte) intValue;
            int count;
            for (count = 1; count < len; count++) {
                int nextValue;
                try {
                    byte shift = (byte)(bytesTable[5] - 1);
                    byte offset = (byte)-bytesTable[5];
                    nextValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null)
                            .invoke(this, null);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw ex;
                }
                if (nextValue == -1) {
                    // A -1 after at least one byte ends the call early with the count filled so
                    // far.
                    return count;
                }
                // Values are narrowed to bytes, so 200 is stored as -56.
                bs[off + count] = (byte) nextValue;
            }
            return count;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final long skip(long n) {
        try {
            // Counts one per value until n are taken or -1 appears; n of zero or less returns 0
            // without reading.
            long count = 0L;
            while (true) {
                if (count < n) {
                    int intValue;
                    try {
                        byte shift = (byte)(bytesTable[5] - 1);
                        byte offset = (byte)-bytesTable[5];
                        intValue = (Integer)InputStream.class.getMethod(decodeString(shift, offset, (byte)(offset + 1)), null)
                                .invoke(this, null);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    if (intValue != -1) {
                        count += 1L;
                        continue;
                    }
                }
                return count;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchanged: T is inferred as unchecked at the call site so no throws
     * clause is needed, and the RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
