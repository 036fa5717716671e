/*
 * Wraps native hashing, encryption, decryption and random-byte calls behind byte-array methods.
 * Each method builds a native wrapper, fills its input buffers in a fixed order and allocates an
 * output area. It then runs the call and, when the return code signals success, copies the result
 * into a Java array. On failure it raises IOException with text built by decodeText. Every method
 * also rewrites the static rotation counters, which all callers share.
 */
package util.ddl.transport;

import java.io.IOException;

public class CipherUtil {
    private static long scrambleSeed = -989333882845057938L;
    private static int rotationIndex = 1;
    /**
     * Static and unsynchronized, so calls from any thread read and rewrite the same pair of
     * counters; rotationState starts at 0.
     */
    private static int rotationState;

    public static byte[] hashBytes(byte[] data) throws IOException {
        // Input bytes and their length go in before a 32-byte output area is allocated; only a
        // return code of exactly 1 counts as success, and any other value raises IOException.
        NativeBuffer nativeBuffer = new NativeBuffer();
        nativeBuffer.writeInput(data);
        nativeBuffer.setLength(data.length);
        nativeBuffer.allocateOutput(32);
        int rc = nativeBuffer.execute();
        if (rc == 1) {
            int counter = rotationState + 79;
            rotationIndex = counter % 128;
            // Fails depending on the parity of the rotation counter
            if (counter % 2 == 0) {
                nativeBuffer.readOutput();
                throw new NullPointerException();
            }
            return nativeBuffer.readOutput();
        } else {
            throw new IOException(decodeText("").intern());
        }
    }

    /**
     * Each call fills one of the seven blocks that runCipher checks for null: writeBuffer and
     * setIntValue take aad and its length, writeKey and setSalt take cipherText and its length,
     * writeData takes iv, setIntParam takes datatype and prepareContext sets the output slot.
     * Dropping any of them makes runCipher throw IOException.
     */
    public static byte[] encryptWithIv(byte[] cipherText, byte[] iv, byte[] aad, int datatype) throws IOException {
        NativeCipherContext context = new NativeCipherContext();
        context.writeBuffer(aad);
        context.setIntValue(aad.length);
        context.writeKey(cipherText);
        context.setSalt(cipherText.length);
        context.writeData(iv);
        context.setIntParam(datatype);
        context.prepareContext();
        int rc = context.runCipher();
        if (rc > 0) {
            rotationIndex = (rotationState + 75) % 128;
            // A positive code is the output length; contextMem is already set by prepareContext,
            // so getOutputPointer returns its stored pointer and exactly rc bytes are copied.
            byte[] output = context.getOutputPointer().getByteArray(0, rc);
            rotationState = (rotationIndex + 19) % 128;
            return output;
        } else {
            throw new IOException(decodeText("").intern());
        }
    }

    public static byte[] decryptWithIv(byte[] cipherText, byte[] iv, byte[] aad) throws IOException {
        // Same fill order as encryptWithIv: aad and its length, then cipherText and its length,
        // then iv, with no datatype value.
        NativeIvDecryptor nativeBuffer = new NativeIvDecryptor();
        nativeBuffer.writeToBuffer(aad);
        nativeBuffer.setValue(aad.length);
        nativeBuffer.writeBuffer(cipherText);
        nativeBuffer.setIntValue(cipherText.length);
        nativeBuffer.writeAltBuffer(iv);
        nativeBuffer.allocateHandle();
        int rc = nativeBuffer.readResult();
        if (rc > 0) {
            rotationIndex = (rotationState + 51) % 128;
            byte[] output = nativeBuffer.getHandle().getByteArray(0, rc);
            int counter = rotationState + 57;
            rotationIndex = counter % 128;
            // Fails depending on the parity of the rotation counter
            if (counter % 2 == 0) {
                throw new NullPointerException();
            }
            return output;
        } else {
            throw new IOException(decodeText("").intern());
        }
    }

    public static byte[] decryptWithKey(byte[] cipherText, byte[] iv, byte[] aad) throws IOException {
        NativeKeyDecryptor nativeBuffer = new NativeKeyDecryptor();
        nativeBuffer.writeBody(aad);
        nativeBuffer.setKey(aad.length);
        nativeBuffer.writeTag(cipherText);
        nativeBuffer.setCode(cipherText.length);
        nativeBuffer.writeTrailer(iv);
        nativeBuffer.initHead();
        int rc = nativeBuffer.readResult();
        if (rc > 0) {
            rotationState = (rotationIndex + 31) % 128;
            byte[] output = nativeBuffer.getHeadPointer().getByteArray(0, rc);
            rotationState = (rotationIndex + 113) % 128;
            return output;
        } else {
            throw new IOException(decodeText("").intern());
        }
    }

    public static byte[] encryptWithKey(byte[] cipherText, byte[] iv, byte[] aad, int datatype) throws IOException {
        // Argument order matches encryptWithIv, including the datatype stored by putSlot before
        // initBaseMemory sets up the output.
        NativeKeyEncryptor nativeBuffer = new NativeKeyEncryptor();
        nativeBuffer.writeBytes(aad);
        nativeBuffer.putInt(aad.length);
        nativeBuffer.loadBuffer(cipherText);
        nativeBuffer.storeOffsetInt(cipherText.length);
        nativeBuffer.writeChunk(iv);
        nativeBuffer.putSlot(datatype);
        nativeBuffer.initBaseMemory();
        int rc = nativeBuffer.execute();
        if (rc > 0) {
            rotationIndex = (rotationState + 3) % 128;
            byte[] output = nativeBuffer.getBasePointer().getByteArray(0, rc);
            rotationState = (rotationIndex + 27) % 128;
            return output;
        } else {
            throw new IOException(decodeText("").intern());
        }
    }

    /**
     * Output has one char fewer than the input: char i, counting from 1, is XORed with the first
     * char times i and with scrambleSeed, and the cast keeps the low 16 bits.
     */
    private static String decodeText(String value) {
        char[] chars = value.toCharArray();
        rotationIndex = (rotationState + 81) % 128;
        // The first char is the key for the remaining chars
        char key = chars[0];
        char[] decodedChars = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            rotationIndex = (rotationState + 39) % 128;
            decodedChars[i - 1] = (char) (chars[i] ^ (key * i) ^ scrambleSeed);
            i += 1;
        }
        return new String(decodedChars);
    }

    public static byte[] randomBytes(int size) throws IOException {
        // Size is both allocated and stored as a value before readInt, whose result must be
        // exactly 1.
        NativeRandomBytes session = new NativeRandomBytes();
        session.allocate(size);
        session.setIntValue(size);
        if (session.readInt() != 1) {
            throw new IOException(decodeText("").intern());
        }
        rotationState = (rotationIndex + 43) % 128;
        byte[] buffer = new byte[size];
        byte[] source = session.readBytes();
        // Copies exactly size bytes, so size 0 gives an empty array and a source shorter than size
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(source, 0, buffer, 0, buffer.length);
        rotationState = (rotationIndex + 107) % 128;
        return buffer;
    }
}
