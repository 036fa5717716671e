package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Decrypts through DdDigestLib, for CipherUtil.decryptWithKey: result, aad, aad length, data, data length, iv, output slot.
public class NativeKeyDecryptor {
    private Memory bodyBuffer;
    private Memory bodyLength;
    private Memory tagBuffer;
    private Memory tagLength;
    private Memory trailerBuffer;
    private Memory headSlot;

    public void writeBody(byte[] data) {
        bodyBuffer = NativeSlots.bytes(data);
    }

    public void setKey(int n) {
        bodyLength = NativeSlots.intValue(n);
    }

    public void writeTag(byte[] data) {
        tagBuffer = NativeSlots.bytes(data);
    }

    public void setCode(int n) {
        tagLength = NativeSlots.intValue(n);
    }

    public void writeTrailer(byte[] data) {
        trailerBuffer = NativeSlots.bytes(data);
    }

    public void initHead() {
        headSlot = NativeSlots.pointerSlot();
    }

    // Returns the output length, or 0 or less on failure
    public int readResult() {
        Memory result = NativeSlots.intValue(0);
        DdDigestLib.INSTANCE._4wSijDVFpjA5vao5x3aahFxtTsRjZmH4F(NativeSlots.addressOf(result),
                NativeSlots.addressOf(bodyBuffer), NativeSlots.addressOf(bodyLength),
                NativeSlots.addressOf(tagBuffer), NativeSlots.addressOf(tagLength),
                NativeSlots.addressOf(trailerBuffer), NativeSlots.addressOf(headSlot));
        return result.getInt(0);
    }

    public Pointer getHeadPointer() {
        if (headSlot == null) {
            initHead();
        }
        return headSlot.getPointer(0);
    }
}
