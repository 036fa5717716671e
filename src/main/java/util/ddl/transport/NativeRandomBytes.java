/*
 * Prepares and makes one native call from DdBufferLib. allocate sizes the output buffer and
 * setIntValue fills the length slot. readInt then passes the addresses of the result, output and
 * length slots and returns the int the call wrote. After that, readBytes copies the output out.
 * allocate and setIntValue must both run before readInt.
 */
package util.ddl.transport;

import com.sun.jna.Memory;

// Fills a buffer with random bytes through DdBufferLib: result, output, length.
public class NativeRandomBytes {
    private int outputLength;
    private Memory outputBuffer;
    private Memory lengthBuffer;
    private Memory resultBuffer;

    public void allocate(int n) {
        outputLength = n;
        outputBuffer = new Memory(Math.max(1, n));
    }

    public void setIntValue(int n) {
        lengthBuffer = NativeSlots.intValue(n);
    }

    public int readInt() {
        resultBuffer = NativeSlots.intValue(0);
        DdBufferLib.INSTANCE._74mcLS4gonAD7qvpCRieGDDXnkC191JRv(NativeSlots.addressOf(resultBuffer),
                NativeSlots.addressOf(outputBuffer), NativeSlots.addressOf(lengthBuffer));
        return resultBuffer.getInt(0);
    }

    public byte[] readBytes() {
        return outputBuffer.getByteArray(0, outputLength);
    }
}
