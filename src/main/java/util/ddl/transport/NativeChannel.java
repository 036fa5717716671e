package util.ddl.transport;

import com.sun.jna.Memory;

// Computes a digest of the input through DdSessionLib: result, input, length, output.
public class NativeChannel {
    private Memory inputBuffer;
    private Memory lengthBuffer;
    private int outputLength;
    private Memory outputBuffer;
    private Memory resultBuffer;

    public NativeChannel() {
    }

    public void write2(byte[] data) {
        inputBuffer = NativeSlots.bytes(data);
    }

    public void writeInt(int n) {
        lengthBuffer = NativeSlots.intValue(n);
    }

    public void allocateBuffer(int n) {
        outputLength = n;
        outputBuffer = new Memory(Math.max(1, n));
    }

    public int readInt() {
        resultBuffer = NativeSlots.intValue(0);
        DdSessionLib.INSTANCE._Bz7znkW4cKeyhJyUCq9oh4(NativeSlots.addressOf(resultBuffer),
                NativeSlots.addressOf(inputBuffer), NativeSlots.addressOf(lengthBuffer),
                NativeSlots.addressOf(outputBuffer));
        return resultBuffer.getInt(0);
    }

    public byte[] read2() {
        return outputBuffer.getByteArray(0, outputLength);
    }
}
