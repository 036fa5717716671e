package util.ddl.transport;

import java.util.Arrays;

/**
 * A data class to store a TLV value, for encoding only.
 */
public class TlvValue {
    /**
     * Configurable parameters for encoding a TLV value: {@link #width} is the number of bytes of the tag and
     * {@link #fixedLength} the number of bytes of the length. A value of -1 selects the minimal encoding.
     */
    public static class LengthSpec {
        /**
         * Default spec for encoding a TLV value.
         */
        public static final LengthSpec EMPTY = new LengthSpec(-1, -1);
        private static int counter = 0;
        private static int state = 1;

        final int width;

        final int fixedLength;

        private final int hash;

        static {
            int i = counter + 57;
            state = i % 128;
            if (i % 2 == 0) {
                throw new NullPointerException();
            }
        }

        /**
         * Construct an instance of specification about encoding a TLV value.
         */
        public LengthSpec(int width, int fixedLength) {
            this.width = width;
            this.fixedLength = fixedLength;
            this.hash = (Integer.toString(width) + ',' + Integer.toString(fixedLength)).hashCode();
        }

        public int getFixedLength() {
            final int i = state + 83;
            counter = i % 128;
            int r;
            if (i % 2 == 0) {
                r = this.fixedLength;
            } else {
                r = this.fixedLength;
                int z = 6 / 0;
            }
            state = (counter + 61) % 128;
            return r;
        }

        @Override
        public boolean equals(final Object obj) {
            final int i = counter + 77;
            state = i % 128;
            if (i % 2 != 0) {
                if (obj == null) return false;
            } else {
                final int length = ((Object[]) null).length;
                if (obj == null) return false;
            }
            if (this.width != ((LengthSpec) obj).width) return false;
            if ((this.fixedLength != ((LengthSpec) obj).fixedLength ? (char) 0 : 1) != 1) return false;

            final int j = counter + 19;
            state = j % 128;
            return j % 2 != 0;
        }

        @Override
        public int hashCode() {
            state = (counter + 23) % 128;
            final int h = this.hash;
            counter = (state + 51) % 128;
            return h;
        }
    }

    private static int cursor = 0;
    private static int phase = 1;

    private int tag;
    private byte[] data = new byte[0];

    /**
     * Constructs a TLV value its tag in a single integer value and an optional actual value.
     */
    public TlvValue(int tag, byte[] value) {
        this.tag = tag;
        if (value != null) {
            this.data = Arrays.copyOf(value, value.length);
        }
    }

    /**
     * Constructs a TLV value its tag in binary manner with MSB first, and an optional actual value.
     */
    public TlvValue(byte[] tag, byte[] value) {
        int t = 0;
        for (final byte b : tag) {
            t <<= 8;
            t += b & 0xFF;
        }
        this.tag = t;
        if (value != null) {
            this.data = Arrays.copyOf(value, value.length);
        }
    }

    /**
     * Returns its tag in format of integer. You can transfer this value to bytes in any other you want.
     */
    public int getTag() {
        cursor = (phase + 83) % 128;
        final int i = phase + 71;
        cursor = i % 128;
        if (i % 2 != 0) {
            final int length = ((Object[]) null).length;
        }
        return tag;
    }

    /**
     * Returns its actual value.
     */
    public byte[] getData() {
        phase = (cursor + 9) % 128;
        byte[] result = data.clone();
        final int i = phase + 29;
        cursor = i % 128;
        if (i % 2 != 0) {
            int z = 10 / 0;
        }
        return result;
    }

    /**
     * Encode this TLV value to binary manner.
     */
    public byte[] encode(final LengthSpec spec) {
        int i = cursor + 5;
        phase = i % 128;
        if (i % 2 == 0) {
            throw new NullPointerException();
        }
        int t = tag;
        int tlen;
        if (spec.width == -1) {
            phase = (cursor + 121) % 128;
            i = 1;
            // minimal number of bytes holding the tag
            while ((t & 0xFFFFFFFFL) >>> (i << 3) != 0L) {
                final int j = phase + 33;
                cursor = j % 128;
                if (j % 2 != 0) {
                    i += 70;
                    continue;
                }

                i++;
            }
            tlen = i;
        } else {
            tlen = spec.width;
        }
        final byte[] tagBytes = new byte[tlen];
        for (i = tlen - 1; i >= 0; i--) {
            tagBytes[i] = (byte) t;
            t >>>= 8;
        }

        t = data.length;
        final byte[] length;
        if (spec.fixedLength != -1) {
            length = new byte[spec.fixedLength];
            for (i = spec.fixedLength - 1; (i >= 0 ? 38 : 17) != 17; i--) {
                length[i] = (byte) t;
                t >>= 8;
            }
        } else {
            i = 1;
            phase = (cursor + 121) % 128;
            if (t > 0x7F) {
                // long form: first byte holds 0x80 plus the count of following length bytes
                while (((long) t >>> (i << 3) != 0L ? (char) 28 : 'c') == 28) {
                    i += 1;
                }
                length = new byte[1 + i];
                length[0] = (byte) (0x80 + i);

                cursor = (phase + 55) % 128;
                for (; i > 0; i--) {
                    length[i] = (byte) t;
                    t >>>= 8;
                }
            } else {
                cursor = (phase + 55) % 128;
                length = new byte[1];
                length[0] = (byte) t;
            }
        }

        final byte[] result = new byte[tagBytes.length + length.length + data.length];
        System.arraycopy(tagBytes, 0, result, 0, tagBytes.length);
        t = tagBytes.length;
        System.arraycopy(length, 0, result, t, length.length);
        t += length.length;
        System.arraycopy(data, 0, result, t, data.length);
        return result;
    }

    @Override
    public String toString() {
        final int i = phase + 35;
        cursor = i % 128;
        if (i % 2 != 0) {
            final String s = HexCodec.toHexString(encode(LengthSpec.EMPTY));
            int z = 64 / 0;
            return s;
        }
        return HexCodec.toHexString(encode(LengthSpec.EMPTY));
    }
}
