/*
 * Renames NativeBuffer's steps. Callers write the data, set its length and allocate the output.
 * readInt then runs the native call, and readData returns the output.
 */
package util.ddl.transport;

import java.io.IOException;

// Computes a digest of the input through DdSessionLib: result, input, length, output, in NativeBuffer's layout.
public class NativeChannel extends NativeBuffer {

    public NativeChannel() {
    }

    public void writeData(byte[] data) throws IOException {
        writeInput(data);
    }

    /**
     * Sets the input length passed to the native side; nothing is written to a stream.
     */
    public void writeInt(int n) {
        setLength(n);
    }

    public void allocateBuffer(int n) {
        allocateOutput(n);
    }

    public int readInt() throws IOException {
        return execute();
    }

    public byte[] readData() throws IOException {
        return readOutput();
    }
}
