package util.ddl.transport;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeBuffer {
    // Opaque branch counters
    private static int flowCounter = 1;
    private static int flowState;
    public static String decodedConstant;
    private static int inputPadding;
    private static int inputOffset;
    private static int lengthPadding;
    private static int lengthOffset;
    private static int outputPadding;
    private static int outputOffset;
    private static int resultPadding;
    private static int resultOffset;
    private static char[] charTable;
    private static char gridSize;
    private int inputLength = 0;
    private Memory inputBuffer;
    private Memory inputPointer;
    private Memory inputHandle;
    private Memory lengthBuffer;
    private Memory lengthHandle;
    private int outputLength;
    private Memory outputBuffer;
    private Memory outputPointer;
    private Memory outputHandle;
    private Memory resultBuffer;
    private Memory resultPointer;
    private Memory resultHandle;

    public NativeBuffer() {
        inputBuffer = null;
        inputPointer = null;
        inputHandle = null;
        lengthBuffer = null;
        lengthHandle = null;
        outputLength = 0;
        outputBuffer = null;
        outputPointer = null;
        outputHandle = null;
        resultBuffer = null;
        resultPointer = null;
        resultHandle = null;
    }

    // Scrambles an address byte by byte into a native 8-byte value
    private static Memory encodeAddress(long address) {
        int current = 924456455;
        Memory tempMem = new Memory(Native.getNativeSize(long.class));
        byte[] data = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
        for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
            data[i] = (byte) ((address & (0xffL << (i << 3))) >> (i << 3));
        }
        for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
            flowState = (flowCounter + 11) % 128;
            byte currentByte = data[i];
            data[i] ^= ((byte) (current & 0xff));
            int nativeSize = Native.getNativeSize(int.class);
            current = ((current >>> ((Native.getNativeSize(int.class) << 3) - 1 - i % (Native.getNativeSize(int.class) << 3)))
                    | (current << (i % (nativeSize << 3)))) * (currentByte & 0xff);
        }
        long resultCompressed = 0;
        int i = 0;
        while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int next = flowCounter + 51;
            flowState = next % 128;
            if (next % 2 == 0) {
                resultCompressed |= ((long) (data[i] & 0xff)) << (i << 3);
                i++;
            } else {
                resultCompressed |= ((long) (data[i] ^ 0x59c9)) << (i % 2);
                i += 95;
            }
        }
        tempMem.setLong(0, resultCompressed);
		return tempMem;
    }

    private static String decodeString(byte shift, String encoded, int length) {
        flowCounter = (flowState + 55) % 128;
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] table = charTable;
        char size = gridSize;
        char[] decoded = new char[length];
        boolean isOdd = (length % 2) != 0;
        if (isOdd) {
            length--;
            decoded[length] = (char) (chars[length] - shift);
        }
        boolean hasPairs = length > 1;
        if (hasPairs) {
            flowState = (flowCounter + 5) % 128;
            for (int pos = 0; pos < length; pos += 2) {
                char first = chars[pos];
                char second = chars[pos + 1];
                if (first == second) {
                    decoded[pos] = (char) (first - shift);
                    decoded[pos + 1] = (char) (second - shift);
                } else {
                    int firstRow = IntMath.divide(first, size);
                    int firstCol = IntMath.remainder(first, size);
                    int secondRow = IntMath.divide(second, size);
                    int secondCol = IntMath.remainder(second, size);
                    if (firstCol == secondCol) {
                        flowState = (flowCounter + 101) % 128;
                        int firstNext = IntMath.wrapIndex(firstRow, size);
                        int secondNext = IntMath.wrapIndex(secondRow, size);
                        int firstIndex = IntMath.multiplyAdd(firstNext, firstCol, size);
                        int secondIndex = IntMath.multiplyAdd(secondNext, secondCol, size);
                        decoded[pos] = table[firstIndex];
                        decoded[pos + 1] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int firstNext = IntMath.wrapIndex(firstCol, size);
                        int secondNext = IntMath.wrapIndex(secondCol, size);
                        int firstIndex = IntMath.multiplyAdd(firstRow, firstNext, size);
                        int secondIndex = IntMath.multiplyAdd(secondRow, secondNext, size);
                        decoded[pos] = table[firstIndex];
                        decoded[pos + 1] = table[secondIndex];
                    } else {
                        int firstIndex = IntMath.multiplyAdd(firstRow, secondCol, size);
                        int secondIndex = IntMath.multiplyAdd(secondRow, firstCol, size);
                        decoded[pos] = table[firstIndex];
                        decoded[pos + 1] = table[secondIndex];
                    }
                }
            }
        }
        return new String(decoded);
    }

    static {
        initTables();
        decodedConstant = new String(decodeString((byte) 100, "", 23).intern());
        inputPadding = 115;
        inputOffset = 94;
        lengthPadding = 139;
        lengthOffset = 86;
        outputPadding = 109;
        outputOffset = 90;
        resultPadding = 129;
        resultOffset = 80;
        flowCounter = (flowState + 3) % 128;
    }

    static void initTables() {
        charTable = new char[]{};
        gridSize = '\u0006';
    }

    public void allocate(int n) {
        inputLength = n;
        inputBuffer = new Memory(Native.getNativeSize(byte.class) * n + inputPadding);
        inputPointer = new Memory(Native.getNativeSize(long.class));
        inputPointer.setPointer(0, new Pointer(Pointer.nativeValue(inputBuffer) + inputOffset));
        long address = Pointer.nativeValue(inputPointer);
        Memory memory = new Memory(Native.getNativeSize(long.class));
        memory.setLong(0, address ^ 0x51255d4cL);
        inputHandle = memory;
        int next = flowState + 59;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        try {
            int quotient = 24 / 0;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setLength(int n) {
        lengthBuffer = new Memory(Native.getNativeSize(int.class) + lengthPadding);
        lengthBuffer.setInt(lengthOffset + 0, n);
        long address = Pointer.nativeValue(lengthBuffer);
        long offset = lengthOffset;
        Memory memory = new Memory(Native.getNativeSize(long.class));
        memory.setLong(0, (address + offset) ^ 0x3d60f5faL);
        lengthHandle = memory;
        int next = flowState + 77;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public void writeInput(byte[] data) throws IOException {
        flowState = (flowCounter + 53) % 128;
        allocate(data.length);
        inputBuffer.write(inputOffset + 0, data, 0, data.length);
        int next = flowCounter + 17;
        flowState = next % 128;
        if (next % 2 != 0) {
            try {
                Object[] objects = null;
                int u = objects.length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public void allocateOutput(int n) {
        outputLength = n;
        outputBuffer = new Memory(Native.getNativeSize(byte.class) * n + outputPadding);
        outputPointer = new Memory(Native.getNativeSize(long.class));
        outputPointer.setPointer(0, new Pointer(Pointer.nativeValue(outputBuffer) + outputOffset));
        long address = Pointer.nativeValue(outputPointer);
        Memory memory = new Memory(Native.getNativeSize(long.class));
        memory.setLong(0, address ^ 0x576c3d3fL);
        outputHandle = memory;
        int next = flowCounter + 91;
        flowState = next % 128;
        if (next % 2 != 0) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public byte[] readOutput() throws IOException {
        int next = flowCounter + 27;
        flowState = next % 128;
        if (next % 2 != 0) {
            try {
                Object[] objects = null;
                int u = objects.length;
            } catch (Throwable e) {
                throw e;
            }
        }
        if (outputBuffer == null) {
            throw new IOException(decodeString((byte) 33, "", 39).intern());
        }
        byte[] output = new byte[outputLength];
        outputBuffer.read(outputOffset + 0, output, 0, outputLength);
        int after = flowState + 73;
        flowCounter = after % 128;
        if (after % 2 == 0) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return output;
    }

    public int execute() throws IOException {
        if (inputHandle != null) {
            int next = flowState + 15;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                try {
                    Object[] objects = null;
                    int u = objects.length;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (lengthHandle != null && outputHandle != null) {
                resultBuffer = new Memory(Native.getNativeSize(int.class) + resultPadding);
                resultPointer = new Memory(Native.getNativeSize(long.class));
                resultPointer.setPointer(0, new Pointer(Pointer.nativeValue(resultBuffer) + resultOffset));
                resultHandle = encodeAddress(Pointer.nativeValue(resultPointer));
                DdSessionLib.INSTANCE._Bz7znkW4cKeyhJyUCq9oh4(resultHandle, inputHandle, lengthHandle, outputHandle);
                int result = resultBuffer.getInt(resultOffset);
                int after = flowCounter + 81;
                flowState = after % 128;
                if (after % 2 != 0) {
                    try {
                        Object[] objects = null;
                        int u = objects.length;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return result;
            }
        }
        throw new IOException(decodeString((byte) 117, "", 50).intern());
    }
}
