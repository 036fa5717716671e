/*
 * Runs a byte array through a NativeEncoder by writing the data and its length and calling
 * prepare. It then copies readResult() bytes from the encoder's buffer pointer into a new array.
 */
package util.ddl.transport;

import java.io.IOException;

public class ByteEncoder {

    // Opaque branch counters
    private static int flowCounter = 1;
    private static int flowState;

    public static byte[] encode(byte[] data) throws IOException {
        NativeEncoder buffer5 = new NativeEncoder();
        buffer5.write3(data);
        buffer5.setIntValue(data.length);
        buffer5.prepare();
        int n = buffer5.readResult();
        // The count n comes from readResult(), and the copy starts at offset 0.
        byte[] result = buffer5.getBufferPointer().getByteArray(0L, n);

        // flowCounter is never written in this class, so next is 116 and flowState becomes 116.
        int next = flowCounter + 115;
        flowState = next % 128;
        if (next % 2 != 0) {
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
