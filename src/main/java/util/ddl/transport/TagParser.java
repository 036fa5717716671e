package util.ddl.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import util.ddl.transport.TlvValue.LengthSpec;

/**
 * Parses TLV-encoded byte arrays into {@link TlvValue} instances according to
 * a given {@link TlvValue.LengthSpec}.
 *
 * <p>Caches parsers per spec.
 */
public final class TagParser {

    private final LengthSpec spec;
    private static int tableSeed = 0;
    private static long textKey = 0L;
    private static char textMask = '\u0000';
    private static int textSalt = 0;
    // Counters that drive the opaque branch conditions
    private static int flowState = 1;
    private static int flowStep;
    private static byte[] nameTable;

    // Cache of parsers by spec
    private static final Map<LengthSpec, TagParser> CACHE = new HashMap<>();

    static {
        resetState();
        initTables();
        int step = flowStep + 49;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
    }

    private static int readLength(InputStream in, LengthSpec spec) throws IOException {
        byte[] lenBytes;
        if (spec.fixedLength == -1) {
            flowStep = (flowState + 113) % 128;
            int step = flowStep + 9;
            flowState = step % 128;
            int firstByte;
            if (step % 2 != 0) {
                byte key = (byte) (nameTable[5] - 1);
                firstByte = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{}, new Object[]{});
            } else {
                byte key = (byte) (nameTable[4] + 0);
                firstByte = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{}, new Object[]{});
            }
            if (firstByte < 0)
                throw new IOException(decodeText(-560595653, "", "", '\u0000', "").intern());
            if ((firstByte & 0x80) == 0) {
                flowState = (flowStep + 29) % 128;
                byte single = (byte) firstByte;
                flowState = (flowStep + 107) % 128;
                lenBytes = new byte[]{single};
            } else {
                // Long form: the low seven bits give the number of length octets
                int lenOctets = firstByte & 0x7F;
                lenBytes = new byte[lenOctets];
                flowState = (flowStep + 67) % 128;
                byte key = (byte) (nameTable[5] - 1);
                int read = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{byte[].class}, new Object[]{lenBytes});
                if (read < lenBytes.length) throw new IOException(decodeText(-560595653, "", "", '\u0000', "").intern());
                flowStep = (flowState + 11) % 128;
            }
        } else {
            lenBytes = new byte[spec.getFixedLength()];
            flowStep = (flowState + 39) % 128;
            byte key = (byte) (nameTable[5] - 1);
            int readBytes = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{byte[].class}, new Object[]{lenBytes});
            if (readBytes < lenBytes.length) {
                throw new IOException(decodeText(-560595653, "", "", '\u0000', "").intern());
            }
        }

        int length = 0;
        for (byte b : lenBytes) {
            flowStep = (flowState + 93) % 128;
            if ((length >>> 23) != 0) {
                throw new IOException(decodeText(0, "", "", '\u0000', "").intern());
            }
            length = (length << 8) + (b & 0xFF);
        }

        return length;
    }

    // Calls a stream method looked up by name and rethrows the underlying cause of a failure
    private static int invokeStreamMethod(InputStream in, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            return (Integer) InputStream.class.getMethod(methodName, parameterTypes).invoke(in, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    // Builds a method name from the byte table; each step adds the next table entry minus 5
    private static String decodeName(short offsetSeed, byte lengthSeed, short valueSeed) {
        int step = flowState + 69;
        flowStep = step % 128;
        byte[] table;
        byte[] decoded;
        int length;
        int offset;
        int value;
        int pos;
        if (step % 2 != 0) {
            length = 3 - (lengthSeed + 2);
            table = nameTable;
            offset = 3 << (5 >> offsetSeed);
            value = (3 >>> valueSeed) + 45;
            decoded = new byte[length];
            pos = 1;
        } else {
            length = 4 - lengthSeed * 2;
            table = nameTable;
            offset = 4 - offsetSeed * 3;
            value = valueSeed * 2 + 114;
            decoded = new byte[length];
            pos = 0;
        }

        if (table == null) {
            flowState = (flowStep + 121) % 128;
            flowStep = (flowState + 17) % 128;
            offset++;
            value = value + length - 5;
            flowState = (flowStep + 61) % 128;
        }

        while (true) {
            decoded[pos] = (byte) value;
            pos++;
            if (pos == length) {
                return new String(decoded, 0);
            }
            int delta = table[offset];
            offset++;
            value = value + delta - 5;
            flowState = (flowStep + 61) % 128;
        }
    }

    static void resetState() {
        textKey = 0L;
        textMask = '\u29f2';
        textSalt = 0;
    }

    private static void initTables() {
        int step = flowState + 57;
        flowStep = step % 128;
        byte[] rawBytes;
        int decoded;

        if (step % 2 != 0) {
            decoded = 81;
            rawBytes = new byte[]{};
        } else {
            decoded = 75;
            rawBytes = new byte[]{};
        }
        nameTable = rawBytes;
        tableSeed = decoded;
        step = flowState + 87;
        flowStep = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
    }

    private static String decodeText(int offset, String prefix, String postfix, char separator, String encoded) {
        char[] sChars = null;
        if (encoded != null) {
            int step = flowStep + 35;
            flowState = step % 128;
            if (step % 2 == 0) {
                encoded.toCharArray();
                throw new NullPointerException();
            }
            sChars = encoded.toCharArray();
        }

        char[] postfixChars = null;
        if (postfix != null) {
            postfixChars = postfix.toCharArray();
        }
        char[] prefixChars = null;
        if (prefix != null) {
            prefixChars = prefix.toCharArray();
        }

        char[] prefixClone = prefixChars.clone();
        char[] postfixClone = postfixChars.clone();

        prefixClone[0] = (char) (prefixClone[0] ^ separator);
        postfixClone[2] = (char) (postfixClone[2] + offset);

        int count = sChars.length;
        char[] result = new char[count];
        flowStep = (flowState + 95) % 128;

        int i = 0;
        while (i < count) {
            int step = flowState + 99;
            flowStep = step % 128;

            if (step % 2 != 0) {
                CharMixer.mix(prefixClone, postfixClone, i);
                result[i] = (char) (((sChars[i] ^ prefixClone[i % 3 + 3]) + textKey) / textSalt * textMask);
                i += 52;
            } else {
                CharMixer.mix(prefixClone, postfixClone, i);
                char encodedChar = sChars[i];
                char prefixXor = prefixClone[(i + 3) % 4];
                char combined = (char) (encodedChar ^ prefixXor ^ textKey ^ textSalt ^ textMask);
                result[i] = combined;
                i++;
            }
        }

        return new String(result);
    }

    private TagParser(LengthSpec spec) {
        this.spec = spec;
    }

    public static TagParser forSpec(LengthSpec spec) {
        int step = flowStep + 111;
        flowState = step % 128;
        TagParser instance = CACHE.get(spec);
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        if (instance == null) {
            instance = new TagParser(spec);
            CACHE.put(spec, instance);
        }

        step = flowStep + 59;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        return instance;
    }

    public final TlvValue parse(byte[] data) throws IOException {
        InputStream inputStream = new ByteArrayInputStream(data);
        TlvValue read = readEntry(inputStream);
        flowState = (flowStep + 27) % 128;
        return read;
    }

    public final TlvValue readEntry(InputStream in) throws IOException {
        byte[] tagBytes;

        if (spec.width == -1) {
            List<Byte> bytes = new ArrayList<>(10);

            flowState = (flowStep + 71) % 128;
            byte key = (byte) (nameTable[5] - 1);
            int firstByte = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{}, new Object[]{});

            if (firstByte < 0) {
                int step = flowStep + 75;
                flowState = step % 128;
                if (step % 2 == 0) {
                    throw new NullPointerException();
                }
                return null;
            }

            bytes.add((byte) firstByte);

            if ((firstByte & 0x1F) == 0x1F) {
                // Multi-byte tag
                byte b;
                do {
                    flowState = (flowStep + 73) % 128;
                    byte nextKey = (byte) (nameTable[5] - 1);
                    int next = invokeStreamMethod(in, decodeName(nextKey, nextKey, nextKey), new Class[]{}, new Object[]{});

                    if (next < 0)
                        return null;
                    bytes.add((byte) next);
                    b = (byte) next;
                } while ((b & 0x80) == 0x80);
            }

            tagBytes = new byte[bytes.size()];
            flowStep = (flowState + 29) % 128;
            for (int i = 0; i < tagBytes.length; i++) {
                tagBytes[i] = bytes.get(i);
            }
        } else {
            tagBytes = new byte[spec.width];
            flowState = (flowStep + 63) % 128;

            byte key = (byte) (nameTable[5] - 1);
            int bytesRead = invokeStreamMethod(in, decodeName(key, key, key), new Class[]{byte[].class}, new Object[]{tagBytes});

            if (bytesRead < tagBytes.length) {
                return null;
            }
        }

        int length = readLength(in, spec);

        if (length < 0)
            throw new IOException(decodeText(0, "", "", '\u0000', "").intern());

        byte[] valueBytes = new byte[0];

        if (length != 0) {
            valueBytes = readValue(in, length);
            if (valueBytes.length < length)
                throw new IOException(decodeText(-560595653, "", "", '\u0000', "").intern());
        }

        return new TlvValue(tagBytes, valueBytes);
    }

    // Reads up to length bytes in chunks so that storage grows only with the data actually present
    private static byte[] readValue(InputStream in, int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
