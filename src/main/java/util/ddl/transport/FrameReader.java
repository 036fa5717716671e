/*
 * Parses tag-length-value frames from a stream or byte array according to a TlvEncoder2.TagFormat,
 * returning each frame as a TlvEncoder2 built from the raw tag bytes and the value. getInstance
 * keeps one reader per format. readFrame calls readTag, then readLength, then reads exactly that
 * many value bytes, and readRest completes any partial read. Stream access goes through an
 * InputStream method looked up reflectively by a name that decodeString builds from decodeTable.
 * All fields except spec are static and shared by every reader and every thread.
 */
package util.ddl.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FrameReader {
    /**
     * Filled once by the static initializer; decodeString walks it to build method names, and the
     * read paths take their key bytes from indices 3 and 5.
     */
    private static byte[] decodeTable;

    /**
     * unscramble copies its working characters out of this table, taking the slice given by
     * params[0] and params[1].
     */
    private static char[] charTable;

    private static int sequence = 0;

    // rotor and offset are counters that only steer the trap branches below
    private static int rotor = 1;

    /**
     * Readers keyed by format, using the HashMap equals and hashCode of TagFormat; the same object
     * is returned for every later request with an equal format.
     */
    private static Map<TlvEncoder2.TagFormat, FrameReader> instances = new HashMap();

    private static int offset;

    static {
        initCharTable();
        initDecodeTable();
        rotor = (offset + 119) % 128;
    }

    /**
     * Fixed at construction, so a cached reader always parses with the format it was stored under.
     */
    private final TlvEncoder2.TagFormat spec;

    private FrameReader(final TlvEncoder2.TagFormat spec) {
        this.spec = spec;
    }

    /**
     * Emits lengthCode*3+4 bytes: the first comes from startCode as 114+2*startCode (or from limit
     * and k when the table is null), and each later byte adds decodeTable[k]-5 to the one before,
     * with k starting at 4-4*indexCode. For example lengthCode 1 gives size 7, so the loop stores
     * seven bytes and returns when i reaches 6.
     */
    private static String decodeString(byte startCode,
                                       int indexCode,
                                       int lengthCode) {
        offset = (rotor + 43) % 128;
        byte[] buf = decodeTable;
        int size = lengthCode * 3 + 4;
        int limit = size - 1;
        int k = (4 - (indexCode << 2));
        byte[] data = new byte[size];
        int i = -1;
        int val;
        if (buf == null) {
            int probe = offset + 79;
            rotor = probe % 128;
            if (probe % 2 == 0) {
                // always throws ArithmeticException
                int trap = 6 / 0;
            }
            val = limit + k - 5;
            k++;
        } else {
            val = 114 + (startCode << 1);
        }
        while (true) {
            data[++i] = (byte) val;
            if (i == limit) {
                // With a high byte of 0, each byte becomes a char in 0..255, so negative bytes map
                // to 128..255.
                return new String(data, 0);
            }
            val += buf[k++] - 5;
        }
    }

    private static void initDecodeTable() {
        rotor = (offset + 61) % 128;
        decodeTable = new byte[]{

        };
        sequence = 234;
        int probe = rotor + 109;
        offset = probe % 128;
        if (probe % 2 == 0) {
            return;
        }
        // always throws ArithmeticException
        int trap = 79 / 0;
    }

    /**
     * Reads one tag. When format.tagBytes is -1 the tag has variable length, as in BER: a first
     * byte with all five low bits set (0x1F) means more bytes follow, and each of those continues
     * the run while its high bit 0x80 is set. Otherwise exactly tagBytes bytes are read. For
     * example 0x9F 0x81 0x01 forms a three-byte tag. Returns null when the stream ends before the
     * tag is complete, and readFrame treats that as end of input.
     */
    private static byte[] readTag(final InputStream dis,
                                    final TlvEncoder2.TagFormat format) throws IOException {
        try {
            if (format.tagBytes == -1) {
                final List<Byte> bytes = new ArrayList<Byte>(10);
                int read;
                try {
                    byte key = (byte) (decodeTable[5] - 1);
                    // Invokes the no-argument stream method whose name decodeString builds, and
                    // treats its Integer result as one byte, with a negative value meaning no more
                    // input.
                    read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key), null)
                            .invoke(dis, null)).intValue();
                } catch (Throwable e) {
                    // Reflection wraps the callee's exception in InvocationTargetException, so the
                    // cause, such as an IOException from the stream, is rethrown. Failures with no
                    // cause, like a missing method, propagate unchanged.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // An exhausted stream gives null rather than an exception, so a clean end between
                // frames is not an error.
                if (read < 0) {
                    int probe = offset + 55;
                    rotor = probe % 128;
                    if (probe % 2 == 0) {
                        // always throws ArithmeticException
                        int trap = 12 / 0;
                    }
                    return null;
                }

                bytes.add((byte) read);

                // Are there more bytes?
                if ((read & 0x1F) == 0x1F) {
                    do {
                        int probe = rotor + 59;
                        offset = probe % 128;
                        try {
                            byte key;
                            if (probe % 2 != 0) {
                                key = (byte) (decodeTable[3] + 1);
                            } else {
                                key = (byte) (decodeTable[5] - 1);
                            }
                            read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key), null)
                                    .invoke(dis, null)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (read < 0) {
                            // If the stream ends inside a multi-byte tag, the result is also null,
                            // so a truncated tag looks the same as a clean end.
                            return null;
                        }
                        bytes.add((byte) read);
                    } while ((read & 0x80) == 0x80);
                }

                // Got bytes, now convert to byte array...
                final byte[] buf = new byte[bytes.size()];
                int ix = 0;
                while (ix < buf.length) {
                    int probe = rotor + 97;
                    offset = probe % 128;
                    buf[ix] = bytes.get(ix).byteValue();
                    ix += (probe % 2 != 0) ? 14 : 1;
                }
                return buf;
            }

            // For a fixed-size tag, one array read is followed by readRest, because a single read
            // may return fewer bytes than requested.
            final byte[] buf = new byte[format.tagBytes];
            offset = (rotor + 81) % 128;
            int read;
            try {
                byte key = (byte) (decodeTable[5] - 1);
                read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key),
                        new Class[]{byte[].class}).invoke(dis, new Object[]{buf})).intValue();
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            read = readRest(dis, buf, read);
            // A short count means the stream ended inside the tag, and this is also reported as
            // null.
            if (read < buf.length) {
                rotor = (offset + 109) % 128;
                return null;
            }
            return buf;
        } catch (Throwable undeclared) {
            // rethrow lets any throwable, checked or not, leave this method unchanged despite the
            // narrower throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Decodes the length field. When lengthBytes is -1 it follows BER definite-length rules: a
     * first byte below 0x80 is the length itself, and otherwise its low seven bits count the
     * big-endian length bytes that follow. With a fixed lengthBytes, exactly that many bytes are
     * read. For example 0x82 0x01 0x2C reads two extension bytes and yields 300.
     */
    private static int readLength(final InputStream dis,
                                  final TlvEncoder2.TagFormat format) throws IOException {
        try {
            final byte[] bytes;
            int probe = offset + 35;
            rotor = probe % 128;
            final boolean variableLength;
            if (probe % 2 == 0) {
                int lengthBytes = format.lengthBytes;
                // always throws ArithmeticException
                int trap = 27 / 0;
                variableLength = lengthBytes == -1;
            } else {
                variableLength = format.lengthBytes == -1;
            }
            if (variableLength) {
                int lengthProbe = rotor + 27;
                offset = lengthProbe % 128;
                if (lengthProbe % 2 != 0) {
                    // always throws ArithmeticException
                    int trap = 80 / 0;
                }
                int firstByte;
                try {
                    byte key = (byte) (decodeTable[5] - 1);
                    firstByte = ((Integer) InputStream.class.getMethod(decodeString(key, key, key), null)
                            .invoke(dis, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Unlike in readTag, end of input here throws, because a tag has already been
                // consumed.
                if (firstByte < 0)
                    throw new IOException(FrameReader.unscramble(true, new int[]{}, "").intern());
                if ((firstByte & 0x80) != 0x80) {
                    bytes = new byte[1];
                    bytes[0] = (byte) firstByte;
                } else {
                    // 0x80 alone gives an empty array and therefore a length of zero. More than
                    // four extension bytes keep only the last four, because the shifts below push
                    // the earlier bytes out of the int.
                    final byte[] extBytes = new byte[firstByte & 0x7F];
                    offset = (rotor + 25) % 128;
                    int read;
                    try {
                        byte key = (byte) (decodeTable[5] - 1);
                        read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key),
                                new Class[]{byte[].class}).invoke(dis, new Object[]{extBytes})).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    read = readRest(dis, extBytes, read);
                    if (read < extBytes.length) {
                        throw new IOException(FrameReader.unscramble(true, new int[]{}, "").intern());
                    }
                    bytes = extBytes;
                }
            } else {
                bytes = new byte[format.getLengthBytes()];
                int read;
                try {
                    byte key = (byte) (decodeTable[5] - 1);
                    read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key),
                            new Class[]{byte[].class}).invoke(dis, new Object[]{bytes})).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                read = readRest(dis, bytes, read);
                if (read < bytes.length)
                    throw new IOException(FrameReader.unscramble(true, new int[]{}, "").intern());
            }
            // Each byte is masked to 0..255 and shifted in, so 0x01 0x2C gives 256+44 = 300. A
            // four-byte length whose top bit is set comes out negative, and readFrame rejects it.
            int val = 0;
            for (byte bite : bytes) {
                val <<= 8;
                val += Byte.valueOf(bite).intValue() & 0xFF;
            }
            return val;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a string from a slice of charTable: params[0] is the start, params[1] the length,
     * params[2] an amount subtracted from each char, and params[3] a rotation. If bits is
     * non-null, its bytes drive a running transform in which each char becomes twice the table
     * char minus the previous result, plus one where the matching byte is 1. The slice is then
     * rotated, reversed when reverse is true, and shifted. In the shown code it only supplies
     * IOException messages.
     */
    private static String unscramble(boolean reverse,
                                     int[] params,
                                     String bits) {
        try {
            Object bitData = bits;
            if (bitData != null) {
                rotor = (offset + 55) % 128;
                bitData = ((String) bitData).getBytes("");
            }
            byte[] bitBytes = (byte[]) bitData;
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] buffer = charTable;
            char[] raw = new char[length];
            System.arraycopy(buffer, start, raw, 0, length);
            if (bitBytes != null) {
                char[] mixed = new char[length];
                char previous = 0;
                for (int i = 0; i < length; i++) {
                    if (bitBytes[i] == 1) {
                        mixed[i] = (char) ((raw[i] << 1) + 1 - previous);
                    } else {
                        mixed[i] = (char) ((raw[i] << 1) - previous);
                    }
                    previous = mixed[i];
                }
                raw = mixed;
            }
            if (rotation > 0) {
                int probe = rotor + 81;
                offset = probe % 128;
                final char[] tmp = new char[length];
                final int count;
                if (probe % 2 == 0) {
                    System.arraycopy(raw, 0, tmp, 0, length);
                    count = length - rotation;
                    System.arraycopy(tmp, 0, raw, count, rotation);
                } else {
                    System.arraycopy(raw, 1, tmp, 0, length);
                    System.arraycopy(tmp, 0, raw, length + rotation, rotation);
                    count = length << rotation;
                }
                // On the even branch, length 5 and rotation 2 move tmp[0..1] to raw[3..4] above
                // and tmp[2..4] to raw[0..2] here, so abcde becomes cdeab.
                System.arraycopy(tmp, rotation, raw, 0, count);
            }
            if (reverse) {
                rotor = (offset + 85) % 128;
                final char[] tmp = new char[length];
                for (int i = 0; i < length; ++i) {
                    tmp[i] = raw[length - i - 1];
                }
                raw = tmp;

            }
            if (shift > 0) {
                offset = (rotor + 37) % 128;
                for (int i = 0; i < length; ++i) {
                    rotor = (offset + 37) % 128;
                    // The compound assignment narrows the result back to char, so going below zero
                    // wraps modulo 65536.
                    raw[i] -= params[2];
                }
            }
            String result = new String(raw);
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Package-private and can be called again, which replaces the table for all callers of
     * unscramble.
     */
    static void initCharTable() {
        charTable = new char[]{
        }

        ;
    }

    /**
     * Creates and registers a reader on the first request for a format. The only instance state is
     * the final spec, which is what makes sharing one reader per format possible.
     */
    public static FrameReader getInstance(final TlvEncoder2.TagFormat format) {
        offset = (rotor + 17) % 128;
        FrameReader fr = instances.get(format);
        if (fr == null) {
            fr = new FrameReader(format);
            instances.put(format, fr);
            offset = (rotor + 53) % 128;
        }
        return fr;
    }

    /**
     * Reads one complete frame and wraps the tag bytes and value in a new TlvEncoder2. Returns
     * null only when readTag reports end of input before a tag; once a tag is read, a short or
     * invalid length or value throws IOException. A zero length skips the value read and gives an
     * empty data array.
     */
    public TlvEncoder2 readFrame(final InputStream dis) throws IOException {
        try {
            final byte[] tagBytes = readTag(dis, spec);
            if (tagBytes == null) {
                // EOF
                return null;
            }

            // Get the length.
            final int len = readLength(dis, spec);
            if (len < 0) {
                throw new IOException(FrameReader.unscramble(true, new int[]{}, "").intern());
            }

            // Get the data.
            final byte[] data = new byte[len];
            if (len != 0) {
                rotor = (offset + 57) % 128;
                int read;
                try {
                    byte key = (byte) (decodeTable[5] - 1);
                    read = ((Integer) InputStream.class.getMethod(decodeString(key, key, key),
                            new Class[]{byte[].class}).invoke(dis, new Object[]{data})).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A single read may deliver only part of the value, so readRest keeps reading
                // until data is full or the stream ends.
                read = readRest(dis, data, read);
                if (read < data.length) {
                    throw new IOException(FrameReader.unscramble(true, new int[]{}, "").intern());
                }
            }
            TlvEncoder2 frame = new TlvEncoder2(tagBytes, data);
            int probe = rotor + 57;
            offset = probe % 128;
            if (probe % 2 != 0) {
                throw new NullPointerException();
            }
            return frame;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Parses the first frame in bytes through an in-memory stream; any bytes after that frame are
     * left unread and ignored.
     */
    public TlvEncoder2 parseFrame(byte[] bytes) throws IOException {
        TlvEncoder2 tagLengthValue = this.readFrame(new ByteArrayInputStream(bytes));
        int probe = rotor + 101;
        offset = probe % 128;
        if (probe % 2 != 0) {
            // always throws ArithmeticException
            int trap = 28 / 0;
        }
        return tagLengthValue;
    }

    // Reads on into buf after a first read of read bytes, until it is full or the stream ends; returns the bytes read.
    private static int readRest(final InputStream dis, final byte[] buf, int read) throws IOException {
        // If the first read already returned -1, the loop is skipped and -1 is returned, which
        // every caller sees as fewer bytes than the buffer length.
        while (read >= 0 && read < buf.length) {
            final int more = dis.read(buf, read, buf.length - read);
            if (more < 0) {
                break;
            }
            read += more;
        }
        return read;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. Callers write
        // throw rethrow(...) only to satisfy the compiler, because this method never returns.
        throw (T) thrown;
    }
}
