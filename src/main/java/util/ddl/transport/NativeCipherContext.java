/*
 * Collects the inputs for one native cipher call as JNA memory blocks and hands them to
 * NativeBridge. Each setter allocates a block, writes its value at a static offset and stores an
 * encoded address in a separate 8-byte block. For byte buffers that address is of a pointer
 * holder, and for ints it is the int slot itself. The encoding is an XOR with a constant, or a
 * byte-wise seeded transform in packLong, allocateBuffer and prepareContext. runCipher needs all
 * seven setters to have run on the instance, then reads the int result length back from its own
 * result block.
 */
package util.ddl.transport;

import bridge.NativeBridge;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeCipherContext {
    private Memory intValueMem = null;
    private Memory wrappedIntMem = null;
    private Memory contextMem = null;
    private Memory ivMem = null;
    private Memory contextPtrMem = null;
    private Memory outputPtrMem = null;
    private Memory outputHolderMem = null;
    private Memory resultMem = null;
    private Memory dataPtrHolder = null;
    private int dataLength = 0;
    private Memory dataKeyMem = null;
    private Memory dataMem = null;
    private Memory intKeyMem = null;
    private Memory intHolderMem = null;
    private Memory keyMem = null;
    private Memory keyBufferMem = null;
    private Memory keyHolderMem = null;
    private int keyLength;
    private Memory saltMem = null;
    private Memory saltIntMem = null;
    private Memory bufferHolderMem = null;
    private Memory ivPtrMem = null;
    private Memory bufferMem = null;
    private int bufferLength;
    /**
     * These stay 0 until the static block assigns them; each allocation adds its padding so that
     * data written at its offset fits.
     */
    private static int bufferPadding = 0;
    private static int intPadding = 0;
    private static int pointerPadding = 0;
    private static int dataOffset = 0;
    private static int pointerOffset = 0;
    private static int resultSize = 0;
    private static char scrambleKeyA = 0;
    private static char scrambleKeyB = 0;
    private static char scrambleKeyC = 0;
    private static int resultOffset = 0;
    private static char scrambleKeyD = 0;
    /**
     * Static counters shared by every instance and thread without synchronization.
     */
    private static int rotationState = 0;
    private static int rotationIndex = 1;
    /**
     * Set once during class initialization from decodeText.
     */
    public static String decodedString;
    private static int indexPadding;
    private static int bufferOffset;
    private static int valueOffset;
    private static int valueSize;
    private static int keyBufferPadding;
    private static int keyBufferOffset;
    private static int bufferStartOffset;
    private static int intOffset;
    private static int bufferPointerOffset;

    /**
     * A new context has every block null, the state runCipher rejects, so all setters must run on
     * this instance before runCipher.
     */
    public NativeCipherContext() {
        dataPtrHolder = null;
        dataKeyMem = null;
        intHolderMem = null;
        intKeyMem = null;
        keyLength = 0;
        keyBufferMem = null;
        keyHolderMem = null;
        keyMem = null;
        saltIntMem = null;
        saltMem = null;
        bufferLength = 0;
        bufferMem = null;
        bufferHolderMem = null;
        ivPtrMem = null;
        intValueMem = null;
        wrappedIntMem = null;
        contextMem = null;
        contextPtrMem = null;
        ivMem = null;
        resultMem = null;
        outputHolderMem = null;
        outputPtrMem = null;
    }

    // Splits the value into bytes, scrambles them with a rolling seed and stores the result as a long.
    private static Memory packLong(long value) {
        // In the branch taken when the counter is odd, byte i of value is read little-endian by
        // masking with 0xff shifted left by 8*i.
        int seed = 1480282014;
        Memory memory = new Memory(Native.getNativeSize(long.class));
        byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
        for (int i = 0; i < bytes.length; i++) {
            if (((rotationIndex = (rotationState + 55) % 128) % 2 == 0)) {
                bytes[i] = (byte) (((value - (0xffL >>> (i >>> 2))) >> (i * 5)));
                i += 49;
                continue;
            }
            int shift = (i<<3) ;
            bytes[i] = (byte) (((0xffL << shift) & value) >> shift) ;
        }
        // Each byte is XORed with the seed's low byte. The next seed ORs seed>>>(31 - i%32) with
        // seed<<(i%32) and multiplies by the original unsigned byte. For i = 0 the shift is 31, so
        // the positive seed 1480282014 gives tmp = seed. An original byte of 0 makes the seed 0,
        // which leaves every later byte unchanged.
        for (int i = 0; i < bytes.length; i++) {
            byte current = bytes[i];
            bytes[i] = (byte) (bytes[i] ^ (seed & 0xff)) ;
            int shift = 8 * Native.getNativeSize(int.class) - 1 - i % (8 * Native.getNativeSize(int.class));
            int unshift = i % (8 * Native.getNativeSize(int.class));
            int tmp = (seed >>> shift) | (seed << unshift);
            seed = (tmp) * (current & 0xff);
        }
        long longVal = 0;
        // Rebuilds the long little-endian; the 0xff mask stops a negative byte from sign-extending
        // over the higher bytes.
        for (int i = 0; i < bytes.length; i++) {
            rotationState = (rotationIndex + 29) % 128;
            longVal |= (long) (bytes[i] & 0xff) << (i << 3);
            rotationState = (rotationIndex + 17) % 128;
        }
        memory.setLong(0, longVal);
        return memory;
    }

    private static String decodeText(String value) {
        // Chars go through CharPairScrambler two at a time with keys in order D, B, A, C, so the
        // input needs an even length and initScrambleKeys must have run first.
        rotationIndex = (rotationState + 85) % 128;
        char[] chars = value.toCharArray();
        char[] decodedChars = new char[chars.length];
        char[] pair = new char[2];
        rotationIndex = (rotationState + 13) % 128;
        for (int i = 0; i < chars.length; i += 2) {
            rotationState = (rotationIndex + 31) % 128;
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            CharPairScrambler.scramble(pair, scrambleKeyD, scrambleKeyB, scrambleKeyA, scrambleKeyC);
            decodedChars[i] = pair[0];
            decodedChars[i + 1] = pair[1];
        }
        // The first decoded char holds the length of the text
        return new String(decodedChars, 1, decodedChars[0]);
    }

    /**
     * Called from the static block before decodedString is computed, since decodeText reads these
     * four keys.
     */
    static void initScrambleKeys() {
        scrambleKeyA = '\ud6e9';
        scrambleKeyC = '\u18ba';
        scrambleKeyD = '\udc4e';
        scrambleKeyB = '\u0b88';
    }

    public int runCipher() throws IOException {
        rotationState = (rotationIndex + 121) % 128;
        // Calls the native cipher
        if (dataKeyMem != null && intKeyMem != null && keyMem != null && saltMem != null) {
            rotationState = (rotationIndex + 71) % 128;
            if (ivPtrMem != null && wrappedIntMem != null && ivMem != null) {
                // With resultSize 107 the block is 4 + 107 = 111 bytes, and the int at
                // resultOffset 90 spans bytes 90 to 93. outputHolderMem carries that int's
                // address, and packLong encodes the holder's own address.
                resultMem = new Memory(Native.getNativeSize(int.class) + resultSize);
                outputHolderMem = new Memory(Native.getNativeSize(long.class));
                outputHolderMem.setPointer(0, new Pointer(Pointer.nativeValue(resultMem) + resultOffset));
                outputPtrMem = packLong(Pointer.nativeValue(outputHolderMem));
                // Arguments are passed in a fixed order: the encoded output holder, then the
                // blocks from writeBuffer, setIntValue, writeKey, setSalt, writeData, setIntParam
                // and prepareContext.
                NativeBridge._4wSijDVFpjAPnzgktM6U1fQZtTKmqBtJP(outputPtrMem, dataKeyMem, intKeyMem, keyMem, saltMem, ivPtrMem, wrappedIntMem, ivMem);
                // Reads the same resultOffset slot whose address outputHolderMem carries;
                // CipherUtil treats a positive value as an output byte count.
                int resultLen = resultMem.getInt(resultOffset);
                rotationState = (rotationIndex + 93) % 128;
                return resultLen;
            }
        }
        throw new IOException(decodeText("").intern());
    }

    public void setSalt(int value) {
        // The block is 4 + 115 = 119 bytes, and the int at intOffset 102 spans bytes 102 to 105.
        // The stored long is that slot's own address XORed with 0x688656ee. The local intOffset
        // shadows the static field but holds the same value.
        saltIntMem = new Memory(Native.getNativeSize(int.class) + valueSize);
        saltIntMem.setInt(intOffset + 0, value);
        long addr = Pointer.nativeValue(saltIntMem);
        long intOffset = (long) NativeCipherContext.intOffset + (long) 0;
        Memory memory = new Memory(Native.getNativeSize(long.class));
        long longVal = (addr + intOffset) ^ 0x688656eeL;
        memory.setLong(0, longVal);
        saltMem = memory;
        rotationState = (rotationIndex + 93) % 128;
    }

    public Pointer getOutputPointer() {
        // Builds a context on demand when none exists, then reads the pointer at pointerOffset;
        // with 8-byte pointers the block is 8 + 99 = 107 bytes, so offsets 68 to 75 fit.
        rotationIndex = (rotationState + 43) % 128;
        if (contextMem == null) {
            prepareContext();
            rotationState = (rotationIndex + 43) % 128;
        }
        return contextMem.getPointer(pointerOffset + 0);
    }

    public void allocateBuffer(int size) {
        // The buffer has 143 bytes of padding, and its holder points 88 bytes in, so a write of
        // size bytes ends at 88 + size, within size + 143. The holder's address is encoded
        // byte-wise like packLong, using seed 1101155417, and stored as ivPtrMem.
        this.bufferLength = size;
        bufferMem = new Memory(Native.getNativeSize(byte.class) * size + bufferPadding);

        bufferHolderMem = new Memory(Native.getNativeSize(long.class));
        bufferHolderMem.setPointer(0, new Pointer(Pointer.nativeValue(bufferMem) + bufferPointerOffset));
        long pointerValue = Pointer.nativeValue(bufferHolderMem);
        Memory lengthMem = new Memory(Native.getNativeSize(long.class));
        byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
        for (int i = 0; i < bytes.length; i++) {
            rotationState = (rotationIndex + 73) % 128;
            int shift = i << 3;
            bytes[i] = (byte) (((0xffL << shift) & pointerValue) >> shift);
        }
        int seed = 1101155417;
        for (int i = 0; i < bytes.length; i++) {
            rotationState = (rotationIndex + 51) % 128;
            byte current = bytes[i];
            bytes[i] = (byte) (bytes[i] ^ (seed & 0xff));
            int shift = Native.getNativeSize(int.class)*8 - 1 - i%(Native.getNativeSize(int.class) * 8);
            int unshift = i % (Native.getNativeSize(int.class)*8);
            int tmp = seed >>> shift;
            seed = (tmp | (seed << unshift)) * (current & 0xff);

        }
        long longVal = 0;
        int i = 0;
        // In the branch taken when the counter is odd, the encoded bytes are rebuilt
        // little-endian.
        while (i < bytes.length) {
            int counter = rotationState + 107;
            rotationIndex = counter % 128;
            if (counter % 2 == 0) {
                longVal *= (long) (bytes[i] ^ 0x2423) << i + 4;
                i += 44;
            } else {
                longVal |= (long) (bytes[i] & 0xff) << (i << 3);
                i++;
            }
        }
        lengthMem.setLong(0, longVal);
        ivPtrMem = lengthMem;
    }

    public void writeBuffer(byte[] data) throws IOException {
        // Allocation comes first because allocateData replaces dataMem; writing at bufferOffset 74
        // stays inside the size + 89 block.
        rotationIndex = (rotationState + 23) % 128;
        allocateData(data.length);
        dataMem.write(bufferOffset + 0, data, 0, data.length);
        rotationIndex = (rotationState + 31) % 128;
    }

    public void prepareContext() {
        // Each call replaces contextMem, so getOutputPointer reads from the newest block.
        // contextPtrMem holds contextMem + 68, and its address is encoded byte-wise with seed
        // 1237831681 into ivMem.
        contextMem = new Memory(Native.POINTER_SIZE + pointerPadding);
        contextPtrMem = new Memory(Native.getNativeSize(long.class));
        contextPtrMem.setPointer(0, new Pointer(Pointer.nativeValue(contextMem) + pointerOffset));
        long pointerValue = Pointer.nativeValue(contextPtrMem);
        int seed = 1237831681;
        Memory lengthMem = new Memory(Native.getNativeSize(long.class));
        byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
        for (int i = 0; i < bytes.length; i++) {
            int shift = i << 3;
            bytes[i] = (byte) (((0xffL << shift) & pointerValue) >> shift);
        }
        for (int i = 0; i < bytes.length; i++) {
            byte current = bytes[i];
            bytes[i] = (byte) (bytes[i] ^ (seed & 0xff));
            int shift = 8 * Native.getNativeSize(int.class) - 1 - i % (8 * Native.getNativeSize(int.class));
            int unshift = i % (8 * Native.getNativeSize(int.class));
            int tmp = seed >>> shift;
            seed = (tmp | (seed << unshift)) * (current & 0xff);
            rotationIndex = (rotationState + 39) % 128;
        }
        long longVal = 0;

        for (int i = 0; i < bytes.length; i++) {
            longVal |= (long) (bytes[i] & 0xff) << (i << 3);
            rotationIndex = (rotationState + 9) % 128;
        }
        lengthMem.setLong(0, longVal);
        ivMem = lengthMem;
        int counter = rotationIndex + 111;
        rotationState = counter % 128;
        // Fails depending on the parity of the rotation counter
        if (counter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public void allocateKeyBuffer(int size) {
        // Key bytes go at offset 94 of a size + 129 block; keyMem holds the holder's address XORed
        // with 0x397cc8b1, which changes only the low 32 bits.
        this.keyLength = size;
        keyBufferMem = new Memory(Native.getNativeSize(byte.class) * size + keyBufferPadding);
        keyHolderMem = new Memory(Native.getNativeSize(long.class));
        keyHolderMem.setPointer(0, new Pointer(Pointer.nativeValue(keyBufferMem) + keyBufferOffset));
        long addr = Pointer.nativeValue(keyHolderMem);
        Memory memory = new Memory(Native.getNativeSize(long.class));
        memory.setLong(0, addr ^ 0x397cc8b1L);
        keyMem = memory;
        int counter = rotationIndex + 27;
        rotationState = counter % 128;
        // Fails depending on the parity of the rotation counter
        if (counter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public void setIntValue(int value) {
        // No pointer holder here: the encoded value is the int slot's own address, block start +
        // 82 in a 4 + 119 block, XORed with 0x6060d346.
        this.intHolderMem = new Memory(Native.getNativeSize(int.class) + indexPadding);
        intHolderMem.setInt(valueOffset + 0, value);
        long v1 = Pointer.nativeValue(intHolderMem);
        long v2 = (long) valueOffset + (long) 0;
        Memory mem = new Memory(Native.getNativeSize(long.class));
        int key = 0x6060d346;
        long result = (long) (v1 + v2) ^ (long) key;
        mem.setLong(0, result);
        intKeyMem = mem;
        int counter = rotationState + 37;
        rotationIndex = counter % 128;
        // Fails depending on the parity of the rotation counter
        if (counter % 2 == 0) {
            throw new NullPointerException();
        }
    }

    public void writeKey(byte[] data) throws IOException {
        int counter = rotationState + 77;
        rotationIndex = counter % 128;
        if (counter % 2 != 0) {
            // Allocation precedes the write because allocateKeyBuffer replaces keyBufferMem.
            allocateKeyBuffer(data.length);
            keyBufferMem.write(keyBufferOffset + 0, data, 0, data.length);
        } else {
            allocateKeyBuffer(data.length);
            keyBufferMem.write(0 << keyBufferOffset, data, 1, data.length);
        }
    }

    public void allocateData(int size) {
        // The block is size + 89 bytes with its holder pointing at offset 74; dataKeyMem holds the
        // holder's address XORed with 0x31574509.
        this.dataLength = size;
        dataMem = new Memory(Native.getNativeSize(byte.class) * size + bufferStartOffset);

        dataPtrHolder = new Memory(Native.getNativeSize(long.class));
        dataPtrHolder.setPointer(0, new Pointer(Pointer.nativeValue(dataMem) + bufferOffset));
        long pointer = Pointer.nativeValue(dataPtrHolder);
        Memory memory = new Memory(Native.getNativeSize(long.class));
        int xorKey = 0x31574509;
        long xored = pointer ^ (long) xorKey;
        memory.setLong(0, xored);
        dataKeyMem = memory;
        rotationIndex = (rotationState + 111) % 128;
    }

    public void writeData(byte[] data) throws IOException {
        rotationState = (rotationIndex + 115) % 128;
        // Copies data to offset 88 of the buffer just allocated, leaving 143 - 88 = 55 spare bytes
        // after it.
        allocateBuffer(data.length);
        bufferMem.write(bufferPointerOffset + 0, data, 0, data.length);
        rotationIndex = (rotationState + 45) % 128;
    }

    public void setIntParam(int value) {
        // As in setIntValue, the int sits at offset 82 of a 4 + 115 block, and wrappedIntMem holds
        // its direct address XORed with 0x70abda96.
        intValueMem = new Memory(Native.getNativeSize(int.class) + intPadding);
        intValueMem.setInt(dataOffset + 0, value);
        long resultPtr = Pointer.nativeValue(intValueMem);
        Memory memory = new Memory(Native.getNativeSize(long.class));
       long v1=resultPtr;
       long v2=(long) dataOffset + (long) 0;
       long xorKey=0x70abda96L;
       long result=(long) (v1 + v2) ^ xorKey;
        memory.setLong(0, result);
        wrappedIntMem = memory;
        int counter = rotationIndex + 87;
        rotationState = counter % 128;
        // Fails depending on the parity of the rotation counter
        if (counter % 2 != 0) {
            throw new NullPointerException();
        }
    }

    static {
        // Keys must be set before decodeText runs; the offsets are assigned afterwards, which
        // works because decodeText reads none of them.
        initScrambleKeys();
        decodedString=(new String(decodeText("").intern()));
        // These values hold for every instance; any change must keep offset plus written length
        // within the allocated size plus padding.
        bufferStartOffset = 89;
        bufferOffset = 74;
        indexPadding = 119;
        valueOffset = 82;
        keyBufferPadding = 129;
        keyBufferOffset = 94;
        valueSize = 115;
        intOffset = 102;
        bufferPadding = 143;
        bufferPointerOffset = 88;
        intPadding = 115;
        dataOffset = 82;
        pointerPadding = 99;
        pointerOffset = 68;
        resultSize = 107;
        resultOffset = 90;
        int counter = rotationState + 83;
        rotationIndex = counter % 128;
        if (counter % 2 == 0) {
            try {
                counter = 28 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }
}
