/*
 * Gathers the arguments of one native decryption, each in its own JNA memory slot, with every
 * buffer paired with a length slot. readResult hands each slot's address to the native call.
 * getHeadPointer then reads the output address the native side wrote into the output slot.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Decrypts through DdDigestLib, for CipherUtil.decryptWithKey: result, aad, aad length, data, data length, iv, output slot.
public class NativeKeyDecryptor {
    private Memory aadBuffer;
    private Memory aadLength;
    private Memory dataBuffer;
    private Memory dataLength;
    private Memory ivBuffer;
    private Memory outputSlot;

    /**
     * Fills the additional-data slot, whose byte count setKey sets.
     */
    public void writeBody(byte[] data) {
        aadBuffer = NativeSlots.bytes(data);
    }

    public void setKey(int n) {
        aadLength = NativeSlots.intValue(n);
    }

    /**
     * Fills the data slot, whose byte count setCode sets.
     */
    public void writeTag(byte[] data) {
        dataBuffer = NativeSlots.bytes(data);
    }

    public void setCode(int n) {
        dataLength = NativeSlots.intValue(n);
    }

    /**
     * Fills the IV slot; no length goes with it.
     */
    public void writeTrailer(byte[] data) {
        ivBuffer = NativeSlots.bytes(data);
    }

    public void initHead() {
        outputSlot = NativeSlots.pointerSlot();
    }

    // Returns the output length, or 0 or less on failure
    public int readResult() {
        Memory result = NativeSlots.intValue(0);
        // Each slot goes by address, and the native side writes the result into a fresh int slot.
        DdDigestLib.INSTANCE._4wSijDVFpjA5vao5x3aahFxtTsRjZmH4F(NativeSlots.addressOf(result),
                NativeSlots.addressOf(aadBuffer), NativeSlots.addressOf(aadLength),
                NativeSlots.addressOf(dataBuffer), NativeSlots.addressOf(dataLength),
                NativeSlots.addressOf(ivBuffer), NativeSlots.addressOf(outputSlot));
        return result.getInt(0);
    }

    public Pointer getHeadPointer() {
        // Native output is here only after initHead and readResult; otherwise a new slot the call
        // never filled is read.
        if (outputSlot == null) {
            initHead();
        }
        return outputSlot.getPointer(0);
    }
}
