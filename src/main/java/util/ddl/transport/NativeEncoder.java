/*
 * Keeps each argument of one native encode call in its own JNA memory slot. Callers set the input
 * and its length and prepare the pointer slot. readResult then makes the call, and
 * getBufferPointer reads the output address. Each setter replaces its slot, so an instance can be
 * filled again for a further call.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

// Encodes data through DdCipherLib: result, input, length, output slot (allocated by the native side).
public class NativeEncoder {
    private Memory inputBuffer;
    private Memory lengthBuffer;
    private Memory outputSlot;

    public void write3(byte[] data) {
        inputBuffer = NativeSlots.bytes(data);
    }

    public void setIntValue(int n) {
        lengthBuffer = NativeSlots.intValue(n);
    }

    public void prepare() {
        outputSlot = NativeSlots.pointerSlot();
    }

    // Returns the output length
    public int readResult() {
        Memory result = NativeSlots.intValue(0);
        // Every argument is passed as the address of its slot, and the native side writes the
        // result into a fresh int slot.
        DdCipherLib.INSTANCE._H2266VUtSopdr43WUrrgScNVfs1W8BbNV(NativeSlots.addressOf(result),
                NativeSlots.addressOf(inputBuffer), NativeSlots.addressOf(lengthBuffer),
                NativeSlots.addressOf(outputSlot));
        return result.getInt(0);
    }

    public Pointer getBufferPointer() {
        // Before prepare, this makes a new slot the native call never filled; native output is
        // only here after prepare and readResult, in that order.
        if (outputSlot == null) {
            prepare();
        }
        return outputSlot.getPointer(0);
    }
}
