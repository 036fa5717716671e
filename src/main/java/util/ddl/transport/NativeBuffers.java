/*
 * Reads fixed 32-byte results from native code: one method pulls them from a SharedMemory block,
 * the other writes input bytes and their length to a NativeChannel and copies back its output.
 * Both treat a status of 1 as success and otherwise throw an IOException whose message is built at
 * run time by decodeText from an int array, a length and the static keyTable.
 */
package util.ddl.transport;

import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeBuffers {
    /**
     * Decodes an encoded text, two ints (four chars) per block.
     */
    private static String decodeText(int[] stMap, int descriptor) {
        char[] decrypted = new char[4];
        // Works on a clone so that keyTable stays unchanged whatever encryptBlock does to its key
        // argument.
        int[] key = keyTable.clone();
        StringBuilder sb = new StringBuilder(stMap.length * 2);
        int index = 0;

        // Each pass reads index and index + 1, so stMap needs an even length; each int yields two
        // chars, its high 16 bits first, then its low 16 bits.
        while (index < stMap.length) {
            decrypted[0] = (char) (stMap[index] >> 16);
            decrypted[1] = (char) stMap[index];
            decrypted[2] = (char) (stMap[index + 1] >> 16);
            decrypted[3] = (char) stMap[index + 1];

            BlowfishCore.encryptBlock(decrypted, key, false);
            sb.append(decrypted[0]).append(decrypted[1])
                    .append(decrypted[2]).append(decrypted[3]);
            index += 2;
        }
        // The builder holds stMap.length * 2 chars and descriptor cuts it; for the ten-int arrays
        // below, five blocks give 20 chars and a descriptor of 20 keeps all of them.
        return new String(sb.toString().toCharArray(), 0, descriptor);
    }

    private static int[] keyTable = {-335387557, -98115529, -899742642, 431024915, 1869939090, -335100206,
            1309921170, -1729363316, -778016362, 1406229145, -889741614, -1185757343, 2134310256, -1381124819,
            1628126150, -1259722019, 1880773374, 148439372};

    /**
     * Reads 32 bytes from the native buffer.
     *
     * @return the bytes read
     */

    public static byte[] readNativeBuffer()
            throws IOException {
        byte[] val;
        SharedMemory memory = new SharedMemory();
        memory.allocate();
        // allocate runs before readValue, and only a status of 1 leads to reading 32 bytes from
        // offset 0 of the output pointer.
        long status = memory.readValue();

        if (status == 1) {
            Pointer output = memory.getOutputPointer();
            val = output.getByteArray(0, 32);
        } else {
            throw new IOException(decodeText(new int[]{195517537, 21031797, 370969553, 1867590787,
                    -1811583749, -1659091780, -1183685472, 754775074, 827871894, 1279455870}, 20).intern());
        }
        return val;
    }

    /**
     * Passes data to the native channel and returns its 32-byte result.
     *
     * @param data
     *            input bytes
     * @return the 32-byte result
     */

    public static byte[] hashBytes(byte[] data) throws IOException {
        byte[] digest;
        NativeChannel channel = new NativeChannel();

        channel.writeData(data);
        // The data bytes are written before their length, and the 32-byte output buffer is set up
        // before the status is read back.
        channel.writeInt(data.length);
        channel.allocateBuffer(32);

        int status = channel.readInt();

        if (status == 1) {
            digest = new byte[32];
            // readData must return at least 32 bytes or arraycopy throws.
            System.arraycopy(channel.readData(), 0, digest, 0, 32);
            return digest;
        } else {
            throw new IOException(decodeText(new int[]{195517537, 21031797, 370969553, 1867590787,
                    -1811583749, -1659091780, -1183685472, 754775074, 827871894, 1279455870}, 20).intern());
        }
    }

}
