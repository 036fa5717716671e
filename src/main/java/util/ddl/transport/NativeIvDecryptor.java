/*
 * Collects one native decryption's arguments, each in its own JNA memory slot, pairing every
 * buffer with a separate length slot. readResult passes every slot by address to the native call.
 * getHandle then reads the output address the native side left in the output slot.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Decrypts through DdSignLib, for CipherUtil.decryptWithIv: result, aad, aad length, data, data length, iv, output slot.
public class NativeIvDecryptor {
    private Memory aadBuffer;
    private Memory aadLength;
    private Memory dataBuffer;
    private Memory dataLength;
    private Memory ivBuffer;
    private Memory outputSlot;

    /**
     * Additional data; setValue must carry its byte count.
     */
    public void writeToBuffer(byte[] data) {
        aadBuffer = NativeSlots.bytes(data);
    }

    public void setValue(int n) {
        aadLength = NativeSlots.intValue(n);
    }

    /**
     * Data to decrypt; its byte count goes in through setIntValue.
     */
    public void writeBuffer(byte[] data) {
        dataBuffer = NativeSlots.bytes(data);
    }

    public void setIntValue(int n) {
        dataLength = NativeSlots.intValue(n);
    }

    /**
     * IV buffer; no length slot is passed for it.
     */
    public void writeAltBuffer(byte[] data) {
        ivBuffer = NativeSlots.bytes(data);
    }

    public void allocateHandle() {
        outputSlot = NativeSlots.pointerSlot();
    }

    // Returns the output length, or 0 or less on failure
    public int readResult() {
        // A fresh int slot receives the result, and the pointer from getHandle is only meaningful
        // when this is above 0.
        Memory result = NativeSlots.intValue(0);
        DdSignLib.INSTANCE._4wSijDVFpjAAJG9tjKg9TiDDLj2JPFJsV(NativeSlots.addressOf(result),
                NativeSlots.addressOf(aadBuffer), NativeSlots.addressOf(aadLength),
                NativeSlots.addressOf(dataBuffer), NativeSlots.addressOf(dataLength),
                NativeSlots.addressOf(ivBuffer), NativeSlots.addressOf(outputSlot));
        return result.getInt(0);
    }

    public Pointer getHandle() {
        // The pointer holds native output only after allocateHandle and readResult; otherwise a
        // new, unfilled slot is read.
        if (outputSlot == null) {
            allocateHandle();
        }
        return outputSlot.getPointer(0);
    }
}
