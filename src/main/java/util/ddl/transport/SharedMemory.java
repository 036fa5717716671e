/*
 * Pairs a 32-byte native output buffer with a result slot for one DdRandomLib call; allocate must
 * run before readValue, which passes both addresses and returns the int written to the result
 * slot.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Reads 32 bytes of key material through DdRandomLib: result, output.
public class SharedMemory {
    private static final int SIZE = 32;
    private Memory outputBuffer;
    private Memory resultBuffer;

    public SharedMemory() {
    }

    public void allocate() {
        outputBuffer = new Memory(SIZE);
    }

    public long readValue() {
        resultBuffer = NativeSlots.intValue(0);
        DdRandomLib.INSTANCE._9DUvL38bAynH6YiydY724z(NativeSlots.addressOf(resultBuffer),
                NativeSlots.addressOf(outputBuffer));
        return resultBuffer.getInt(0);
    }

    public Pointer getOutputPointer() {
        return outputBuffer;
    }
}
