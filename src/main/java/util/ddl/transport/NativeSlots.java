/*
 * Builds the JNA Memory blocks that the ddlnative functions take. The value blocks hold raw bytes,
 * an int, or an empty pointer, and addressOf wraps any such block in another block that holds only
 * its native address. The functions receive their arguments in that wrapped form.
 */
package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

// Argument slots of the "ddlnative" functions: each argument is an 8-byte Memory holding an address.
final class NativeSlots {

    private NativeSlots() {
    }

    // Copies the bytes into native memory (at least one byte, as Memory cannot be empty)
    static Memory bytes(byte[] data) {
        Memory memory = new Memory(Math.max(1, data.length));
        // An empty array writes nothing, so the one-byte block keeps whatever Memory allocated.
        memory.write(0, data, 0, data.length);
        return memory;
    }

    static Memory intValue(int value) {
        Memory memory = new Memory(Native.getNativeSize(int.class));
        memory.setInt(0, value);
        return memory;
    }

    // A slot the native side fills with the address of the memory it allocates
    static Memory pointerSlot() {
        Memory memory = new Memory(Native.POINTER_SIZE);
        memory.setPointer(0, null);
        return memory;
    }

    /**
     * The returned block stores only the address as a number and keeps no Java reference to
     * target, so the caller must hold target itself, as NativeRandomBytes does in its fields.
     */
    static Memory addressOf(Memory target) {
        Memory memory = new Memory(Native.getNativeSize(long.class));
        memory.setLong(0, Pointer.nativeValue(target));
        return memory;
    }
}
