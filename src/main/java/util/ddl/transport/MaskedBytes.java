/*
 * Keeps a byte array in XOR-masked form. data holds the plain bytes XORed with a random mask of
 * the same length, so the plain bytes are rebuilt on request by toBytes or one at a time by
 * unmaskByte. setByte masks each new byte as it is written, and copy and clone duplicate both
 * arrays. wipe passes the data array to DdlCodec.wipeAll and then drops both references, after
 * which length reports -1.
 */
package util.ddl.transport;

import com.gemalto.medl.MK;

public class MaskedBytes {

    private byte[] data = null;
    private byte[] mask = null;
    private static int stateC = 1;

    private static int stateB = 0;

    /**
     * Used by copy, which fills the fields directly.
     */
    private MaskedBytes() {
    }

    /**
     * data starts as a copy of the mask, so every plain byte is zero: a mask byte 0x3A gives data
     * 0x3A, and 0x3A ^ 0x3A = 0.
     */
    public MaskedBytes(int length) {
        this.mask = DdlCodec.generateRandomBytes(length);
        this.data = new byte[length];
        System.arraycopy(mask, 0, data, 0, length);
    }

    public MaskedBytes(byte[] data) {
        // A null input leaves both arrays null, so length returns -1.
        if (data != null) {
            mask = DdlCodec.generateRandomBytes(data.length);
            this.data = DdlCodec.xorBytes(data, mask);
        }

    }

    @MK
    public byte unmaskByte(int index) {

        int offsetIndex = stateB + 103;
        stateC = offsetIndex % 128;
        byte value = (byte) ((offsetIndex % 2 == 0) ? (data[index] & mask[index]) : (data[index] ^ mask[index]));
        offsetIndex = stateC+71;
        stateB = offsetIndex%128;
        if(offsetIndex%2!=0){
            throw new NullPointerException();
        }

        return value;
    }

    public boolean isEmpty() {
        stateC = (stateB + 101) % 128;
        if (data != null) {
            return false;
        }
        int check = stateC + 31;
        stateB = check % 128;
        if (check % 2 != 0) {
            return false;
        }
        return true;
    }

    @MK
    public MaskedBytes copy() {
        MaskedBytes result = new MaskedBytes();
        // The copy gets new arrays but keeps the same mask values, so its masked bytes still
        // unmask to the same plain bytes.
        if (data != null) {
            int offSet = stateC+85;
            stateB=offSet%128;
            if(offSet%2!=0){
                result.data = new byte[data.length];
                System.arraycopy(data, 1, result.data, 1, data.length);
            } else {
                result.data = new byte[data.length];
                System.arraycopy(data, 0, result.data, 0, data.length);
            }
        } else {
            result.data = null;
            stateB=(stateC+1)%128;
        }
        if (mask != null) {
            int offSet = stateB+21;
            stateC=offSet%128;
            if(offSet%2==0){
                result.mask = new byte[mask.length];
                System.arraycopy(mask, 0, result.mask, 1, mask.length);
            } else {
                result.mask = new byte[mask.length];
                System.arraycopy(mask, 0, result.mask, 0, mask.length);
            }
        } else {
            result.mask = null;

        }
        return result;
    }

    @Override
    @MK
    public Object clone() throws CloneNotSupportedException {

        int offsetVal = stateC+45;
        stateB = offsetVal%128;
        if(offsetVal%2==0){
            return copy();
        }

        MaskedBytes copy = copy();
        throw new NullPointerException();
    }

    @MK
    public byte[] toBytes() {
        stateB = (stateC + 1) % 128;
        // XORing with the same mask restores the plain bytes, since (p ^ m) ^ m = p.
        byte bytes[] = DdlCodec.xorBytes(data, mask);
        stateC = (stateB+105)%128;
        return bytes;
    }

    public int length() {
        int val;
        int offsetVal;
        if (data != null) {
            val = data.length;
            offsetVal = stateC + 87;
        } else {
            // Returning -1 tells a missing array apart from an empty one, which has length 0.
            val = -1;
            offsetVal = stateC + 97;
        }
        stateB = offsetVal % 128;
        return val;
    }

    @MK
    public void setByte(int index, byte value) {
        stateB=(stateC+103)%128;
        // Storing value ^ mask[index] means a later unmask gives back value; index must lie within
        // both arrays.
        data[index] = (byte) (value ^ mask[index]);

        stateC=(stateB+7)%128;
    }


    @MK
    public void wipe() {
        int offsetVal = stateC + 93;
        stateB = offsetVal % 128;
        byte[][] arrays;
        if (offsetVal % 2 != 0) {
            arrays = new byte[0][];
            arrays[0] = data;
        } else {
            arrays = new byte[1][];
            arrays[0] = data;
        }
        DdlCodec.wipeAll(arrays);
        // With both references cleared, length reports -1 from now on.
        data = null;
        mask = null;
        stateC = (stateB + 71) % 128;
    }

}
