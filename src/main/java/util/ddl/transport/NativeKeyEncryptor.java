/*
 * Gathers one native encryption's arguments, each in its own JNA memory slot, including a mode
 * value. execute passes every slot by address to the native call, and getBasePointer then reads
 * the output address left in the output slot. Each setter replaces its slot, so the instance can
 * be filled again for a later call.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Encrypts with a mode through DdMacLib, for CipherUtil.encryptWithKey: result, aad, aad length, data, data length, iv, mode, output slot.
public class NativeKeyEncryptor {
    private Memory aadBuffer;
    private Memory aadLength;
    private Memory dataBuffer;
    private Memory dataLength;
    private Memory ivBuffer;
    private Memory modeValue;
    private Memory outputSlot;

    /**
     * Additional data; putInt gives its byte count.
     */
    public void writeBytes(byte[] data) {
        aadBuffer = NativeSlots.bytes(data);
    }

    public void putInt(int n) {
        aadLength = NativeSlots.intValue(n);
    }

    /**
     * Data to encrypt; storeOffsetInt gives its byte count.
     */
    public void loadBuffer(byte[] data) {
        dataBuffer = NativeSlots.bytes(data);
    }

    public void storeOffsetInt(int n) {
        dataLength = NativeSlots.intValue(n);
    }

    /**
     * IV buffer; no length is passed for it.
     */
    public void writeChunk(byte[] data) {
        ivBuffer = NativeSlots.bytes(data);
    }

    /**
     * The mode goes by address like every other argument.
     */
    public void putSlot(int mode) {
        modeValue = NativeSlots.intValue(mode);
    }

    public void initBaseMemory() {
        outputSlot = NativeSlots.pointerSlot();
    }

    // Runs the cipher; returns the output length, or 0 or less on failure
    public int execute() {
        Memory result = NativeSlots.intValue(0);
        // A fresh int slot receives the result, and the output pointer is only meaningful when it
        // is above 0.
        DdMacLib.INSTANCE._4wSijDVFpjA7F88gPsjT2ENHHzGwM36FP(NativeSlots.addressOf(result),
                NativeSlots.addressOf(aadBuffer), NativeSlots.addressOf(aadLength),
                NativeSlots.addressOf(dataBuffer), NativeSlots.addressOf(dataLength),
                NativeSlots.addressOf(ivBuffer), NativeSlots.addressOf(modeValue), NativeSlots.addressOf(outputSlot));
        return result.getInt(0);
    }

    public Pointer getBasePointer() {
        // Native output is here only after initBaseMemory and execute; otherwise a new slot the
        // call never filled is read.
        if (outputSlot == null) {
            initBaseMemory();
        }
        return outputSlot.getPointer(0);
    }
}
