package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Decrypts through DdSignLib, for CipherUtil.decryptWithIv: result, aad, aad length, data, data length, iv, output slot.
public class NativeIvDecryptor {
    private Memory firstBuffer;
    private Memory firstLength;
    private Memory secondBuffer;
    private Memory secondLength;
    private Memory altBuffer;
    private Memory handleSlot;

    public void writeToBuffer(byte[] data) {
        firstBuffer = NativeSlots.bytes(data);
    }

    public void setValue(int n) {
        firstLength = NativeSlots.intValue(n);
    }

    public void writeBuffer(byte[] data) {
        secondBuffer = NativeSlots.bytes(data);
    }

    public void setIntValue(int n) {
        secondLength = NativeSlots.intValue(n);
    }

    public void writeAltBuffer(byte[] data) {
        altBuffer = NativeSlots.bytes(data);
    }

    public void allocateHandle() {
        handleSlot = NativeSlots.pointerSlot();
    }

    // Returns the output length, or 0 or less on failure
    public int readResult() {
        Memory result = NativeSlots.intValue(0);
        DdSignLib.INSTANCE._4wSijDVFpjAAJG9tjKg9TiDDLj2JPFJsV(NativeSlots.addressOf(result),
                NativeSlots.addressOf(firstBuffer), NativeSlots.addressOf(firstLength),
                NativeSlots.addressOf(secondBuffer), NativeSlots.addressOf(secondLength),
                NativeSlots.addressOf(altBuffer), NativeSlots.addressOf(handleSlot));
        return result.getInt(0);
    }

    public Pointer getHandle() {
        if (handleSlot == null) {
            allocateHandle();
        }
        return handleSlot.getPointer(0);
    }
}
