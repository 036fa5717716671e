/*
 * Encodes one tag-length-value element: the tag bytes, the length bytes and a copy of the value,
 * in that order. TagFormat gives the byte widths of tag and length, where -1 means the minimal
 * width for the tag and BER form for the length. UNDEFINED uses -1 for both. Nested structures are
 * built by passing one element's encode output as another element's value.
 */
package util.ddl.transport;

import java.util.Arrays;

public class TlvEncoder2 {

    private static int counter = 0;
    private static int state = 1;
    private int tag;

    private byte[] value = new byte[0];

    /**
     * The value is copied, so later changes to the caller's array don't affect the element; a null
     * value leaves it empty.
     */
    public TlvEncoder2(int tag, byte[] value) {
        this.tag = tag;

        if (value != null) {
            this.value = Arrays.copyOf(value, value.length);
        }
    }

    /**
     * Builds the tag big-endian from the bytes, so {0x5F, 0x20} gives 0x5F20; beyond four bytes,
     * the high ones shift out of the int.
     */
    public TlvEncoder2(byte[] tag, byte[] value) {
        this.tag = 0;
        for (byte b : tag) {
            this.tag <<= 8;
            this.tag += (b & 0xFF);
        }

        if (value != null) {
            this.value = Arrays.copyOf(value, value.length);
        }
    }

    private static byte[] encodeLength(int length, TagFormat tagFormat) {
        byte[] encoded;
        int step = counter + 5;
        state = step % 128;
        if (step % 2 == 0) {
            int lengthBytes = tagFormat.lengthBytes;
            try {
                throw new NullPointerException();
            } catch (Throwable t) {
                throw t;
            }
        }
        if (tagFormat.lengthBytes == -1) {
            // BER length: short form up to 127, otherwise a length-of-length byte followed by the bytes
            if (length <= 127) {
                return new byte[]{(byte) length};
            }
            // Counts the bytes the length needs. For 300, 300>>>8 is 1 and 300>>>16 is 0, so
            // byteCount is 2.
            int byteCount = 1;
            while ((long) length >>> byteCount * 8 != 0L) {
                counter = (state + 95) % 128;
                byteCount++;
            }
            encoded = new byte[byteCount + 1];
            // The first byte is 0x80 plus the count, so 300 encodes as 82 01 2C.
            encoded[0] = (byte) (byteCount + 128);
            // Fills from the last position backwards, so the length bytes come out big-endian.
            while (byteCount > 0) {
                counter = (state + 3) % 128;
                encoded[byteCount] = (byte) length;
                length >>>= 8;
                byteCount--;
            }
        } else {
            // Fixed width: only the low lengthBytes bytes of the length are kept, big-endian, and
            // higher bytes are dropped.
            encoded = new byte[tagFormat.lengthBytes];
            for (int index = tagFormat.lengthBytes - 1; index >= 0; index--) {
                encoded[index] = (byte) length;
                length >>= 8;
            }
        }
        return encoded;
    }

    private static byte[] encodeTag(int tag, TagFormat tagFormat) {
        int tagLength;
        if (tagFormat.tagBytes == -1) {
            // Use as many bytes as the tag value needs
            int step = state + 115;
            counter = step % 128;
            int byteCount = step % 2 != 0 ? 0 : 1;
            // Counts bytes until the rest of the tag, read as unsigned, is zero. The 0xFFFFFFFFL
            // mask makes a negative tag count as four bytes instead of looping on sign bits.
            while ((tag & 0xFFFFFFFFL) >>> (byteCount << 3) != 0L) {
                int loopStep = state + 7;
                counter = loopStep % 128;
                if (loopStep % 2 != 0) {
                    byteCount += 89;
                } else {
                    byteCount++;
                }
                state = (counter + 85) % 128;
            }
            tagLength = byteCount;
        } else {
            tagLength = tagFormat.tagBytes;
        }
        byte[] encoded = new byte[tagLength];
        // The lowest byte is written last, so tag 163 encodes as the single byte A3 and 0x5F20 as
        // 5F 20.
        for (int index = tagLength - 1; index >= 0; index--) {
            encoded[index] = (byte) tag;
            tag >>>= 8;
        }
        return encoded;
    }

    /**
     * The output length is the sum of the tag, length and value lengths. For example, tag 2 with
     * value {1} under UNDEFINED gives 02 01 01.
     */
    public byte[] encode(TagFormat tagFormat) {
        state = (counter + 33) % 128;
        byte[] encodedTag = encodeTag(this.tag, tagFormat);
        byte[] encodedLength = encodeLength(this.value.length, tagFormat);
        byte[] encoded = new byte[(encodedTag.length + encodedLength.length + this.value.length)];
        System.arraycopy(encodedTag, 0, encoded, 0, encodedTag.length);
        System.arraycopy(encodedLength, 0, encoded, encodedTag.length, encodedLength.length);
        System.arraycopy(this.value, 0, encoded, encodedTag.length + encodedLength.length, this.value.length);
        int step = counter + 51;
        state = step % 128;
        if (step % 2 != 0) {
            return encoded;
        }
        try {
            throw new NullPointerException();
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns the internal array itself, not a copy, so a caller's changes show up in later
     * encodings.
     */
    public byte[] getValue() {
        counter = (state + 9) % 128;
        byte[] result = this.value;
        int step = state + 39;
        counter = step % 128;
        if (step % 2 != 0) {
            try {
                int zero = 7 / 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        return result;
    }

    public int getTag() {
        counter = (state + 21) % 128;
        int result = this.tag;
        int step = state + 99;
        counter = step % 128;
        if (step % 2 != 0) {
            try {
                throw new NullPointerException();
            } catch (Throwable t) {
                throw t;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        state = (counter + 71) % 128;
        // Renders the UNDEFINED encoding as hex, so toString shows tag, length and value together.
        String hexString = HexCodec.toHexString(encode(TagFormat.UNDEFINED));
        state = (counter + 5) % 128;
        return hexString;
    }

    /**
     * Byte widths of the tag and the length; -1 selects the minimal or BER form in encodeTag and
     * encodeLength.
     */
    public static class TagFormat {
        public static TagFormat UNDEFINED = new TagFormat(-1, -1);
        private static int seed = 0;
        private static int slot = 1;
        int lengthBytes;
        int tagBytes;
        private final int hash;

        static {
            seed = (slot + 111) % 128;
        }

        public TagFormat(int tagBytes, int lengthBytes) {
            this.tagBytes = tagBytes;
            this.lengthBytes = lengthBytes;
            // The hash is computed once from the text "tagBytes,lengthBytes", so formats that are
            // equal by field values also hash equally.
            this.hash = (Integer.toString(tagBytes) + ',' + Integer.toString(lengthBytes)).hashCode();
        }

        public int getLengthBytes() {
            slot = (seed + 39) % 128;
            int result = this.lengthBytes;
            int step = seed + 89;
            slot = step % 128;
            if (step % 2 == 0) {
                try {
                    throw new NullPointerException();
                } catch (Throwable t) {
                    throw t;
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            int step = slot + 31;
            seed = step % 128;
            if (step % 2 != 0) {
                try {
                    int zero = 48 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            }
            // Null is never equal. Any other object is cast to TagFormat, so an object of another
            // class makes the cast throw ClassCastException.
            if (obj == null) {
                return false;
            }
            TagFormat other = (TagFormat) obj;
            boolean equal = false;
            if (this.tagBytes == other.tagBytes) {
                int check = slot + 29;
                seed = check % 128;
                if (check % 2 != 0) {
                    int lengthBytes = this.lengthBytes;
                    int otherLengthBytes = other.lengthBytes;
                    try {
                        throw new NullPointerException();
                    } catch (Throwable t) {
                        throw t;
                    }
                }
                if (this.lengthBytes == other.lengthBytes) {
                    equal = true;
                }
            }
            return equal;
        }

        @Override
        public int hashCode() {
            int step = seed + 35;
            slot = step % 128;
            int result = this.hash;
            if (step % 2 == 0) {
                try {
                    Object[] missing = null;
                    int length = missing.length;
                } catch (Throwable t) {
                    throw t;
                }
            }
            seed = (slot + 13) % 128;
            return result;
        }
    }

}
