package util.ddl.transport;

import android.util.ArrayMap;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.medl.MK;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

public class TlvEncoder {
    private static int bindex = 0;
    private static final byte[] key;
    // Two-byte tag written in front of each known data entry
    private final static Map<CardSession.DataTag, Integer> tagCodes;
    private static int counter = 1;
    private static char[] charTable;

    static {
        initCharTable();
        tagCodes = new ArrayMap<>();
        key = HexCodec.fromHexString(decodeString(true, new int[]{0, 32, 0, 0}, "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000").intern());
        tagCodes.put(CardSession.DataTag.TAG_7F01, 32513);
        tagCodes.put(CardSession.DataTag.TAG_7F02, 32514);
        tagCodes.put(CardSession.DataTag.TAG_7F03, 32515);
        tagCodes.put(CardSession.DataTag.TAG_7F04, 32516);
        tagCodes.put(CardSession.DataTag.TAG_7F05, 32517);
        tagCodes.put(CardSession.DataTag.TAG_7F06, 32518);
        tagCodes.put(CardSession.DataTag.TAG_7F07, 32519);
        tagCodes.put(CardSession.DataTag.TAG_7F08, 32520);
        tagCodes.put(CardSession.DataTag.TAG_7F09, 32521);
        tagCodes.put(CardSession.DataTag.TAG_7F10, 32528);
        tagCodes.put(CardSession.DataTag.TAG_7F11, 32529);
        tagCodes.put(CardSession.DataTag.TAG_7F12, 32530);
        tagCodes.put(CardSession.DataTag.TAG_7F13, 32531);
        tagCodes.put(CardSession.DataTag.TAG_7F14, 32532);
        tagCodes.put(CardSession.DataTag.TAG_7F15, 32533);
        tagCodes.put(CardSession.DataTag.TAG_BF12, 48914);
        tagCodes.put(CardSession.DataTag.TAG_BF15, 48917);
        tagCodes.put(CardSession.DataTag.TAG_7F16, 32534);
        int state = counter + 109;
        bindex = state % 128;
        if (state % 2 != 0) {
            int trap = 32 / 0;
        }
    }

    private static int copyBytes(byte[] src, byte[] dest, int pos) {
        int state = bindex + 87;
        counter = state % 128;
        int index = (state % 2 == 0) ? 1 : 0;
        while (index < src.length) {
            int branch = counter + 13;
            bindex = branch % 128;
            if (branch % 2 != 0) {
                dest[pos] = src[index];
                pos += 103;
                index += 4;
            } else {
                dest[pos] = src[index];
                pos++;
                index++;
            }
            counter = (bindex + 19) % 128;
        }
        return src.length;
    }

    // Each entry is written as: tag, 4-byte big-endian length, value; the external data uses tag 36609
    @MK
    private static byte[] buildPayload(Map<CardSession.DataKey, DdlByteArray> data, byte[] externalData) {
        Iterator<Map.Entry<CardSession.DataKey, DdlByteArray>> entries = data.entrySet().iterator();
        counter = (bindex + 33) % 128;
        int size = 0;
        while (entries.hasNext()) {
            Map.Entry<CardSession.DataKey, DdlByteArray> entry = entries.next();
            Integer tag = tagCodes.get(entry.getKey().getTag());
            if (tag != null) {
                size += entry.getValue().size() + 6;
            }
        }

        if (externalData != null) {
            size += externalData.length + 6;
        }

        if (size == 0) {
            return null;
        }

        byte[] payload = new byte[size];
        try {
            Iterator<Map.Entry<CardSession.DataKey, DdlByteArray>> iterator = data.entrySet().iterator();
            int offset = 0;
            while (iterator.hasNext()) {
                Map.Entry<CardSession.DataKey, DdlByteArray> entry = iterator.next();
                Integer tag = tagCodes.get(entry.getKey().getTag());
                byte[] buf = entry.getValue().toByteArray();
                if (tag != null && buf != null) {
                    try {
                        offset += writeTag(tag, payload, offset);
                        offset += writeInt(buf.length, payload, offset);
                        offset += copyBytes(buf, payload, offset);
                    } catch (Throwable e) {
                        DdlCodec.wipeAll(new byte[][]{buf});
                        throw e;
                    }
                }
                DdlCodec.wipeAll(new byte[][]{buf});
            }

            if (externalData != null) {
                int state = bindex + 125;
                counter = state % 128;
                if (state % 2 == 0) {
                    int pos = offset % writeTag(36609, payload, offset);
                    copyBytes(externalData, payload, pos << writeInt(externalData.length, payload, pos));
                    return payload;
                }
                int pos = offset + writeTag(36609, payload, offset);
                copyBytes(externalData, payload, pos + writeInt(externalData.length, payload, pos));
            }
            return payload;
        } catch (RuntimeException e) {
            DdlCodec.wipeAll(new byte[][]{payload});
            throw e;
        }
    }

    static void initCharTable() {
        charTable = new char[]{'\030', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
    }

    private static int writeInt(int val, byte[] buf, int pos) {
        bindex = (counter + 59) % 128;
        buf[pos++] = (byte) (val >> 24);
        buf[pos++] = (byte) (val >> 16);
        buf[pos++] = (byte) (val >> 8);
        buf[pos++] = (byte) val;
        bindex = (counter + 121) % 128;
        return 4;
    }

    private static String decodeString(boolean reverse, int[] params, String str) {
        int state = bindex + 53;
        counter = state % 128;
        if (state % 2 == 0) {
            int trap = 90 / 0;
        }
        byte[] rawBytes;
        if (str != null) {
            rawBytes = str.getBytes(StandardCharsets.ISO_8859_1);
        } else {
            rawBytes = null;
        }

        int offset = params[0];
        int length = params[1];
        int delta = params[2];
        int rotation = params[3];
        char[] input = charTable;
        char[] masked = new char[length];
        System.arraycopy(input, offset, masked, 0, length);
        char[] result;

        if (rawBytes != null) {
            result = new char[length];
            char prev = '\0';
            for (int idx = 0; idx < length; idx++) {
                counter = (bindex + 37) % 128;
                if (rawBytes[idx] == 1) {
                    int branch = counter + 119;
                    bindex = branch % 128;
                    if (branch % 2 != 0) {
                        result[idx] = (char) (masked[idx] % 1 * 0 >> prev);
                    } else {
                        result[idx] = (char) ((masked[idx] << 1) + 1 - prev);
                    }
                } else {
                    result[idx] = (char) ((masked[idx] << 1) - prev);
                }
                prev = result[idx];
            }
        } else {
            result = masked;
        }

        if (rotation > 0) {
            counter = (bindex + 89) % 128;
            char[] before = new char[length];
            System.arraycopy(result, 0, before, 0, length);
            int split = length - rotation;
            System.arraycopy(before, 0, result, split, rotation);
            System.arraycopy(before, rotation, result, 0, split);
        }

        if (reverse) {
            bindex = (counter + 7) % 128;
            char[] flipped = new char[length];
            for (int r = 0; r < length; r++) {
                flipped[r] = result[length - r - 1];
            }
            counter = (bindex + 25) % 128;
            result = flipped;
        }

        if (delta > 0) {
            bindex = (counter + 43) % 128;
            for (int idx = 0; idx < length; idx++) {
                result[idx] -= params[2];
            }
        }

        return new String(result);
    }

    private static int writeTag(int tag, byte[] buf, int pos) {
        int state = counter + 21;
        bindex = state % 128;
        int written;
        if (state % 2 == 0) {
            buf[pos] = (byte) (tag >> 8);
            buf[pos + 1] = (byte) tag;
            written = 2;
        } else {
            buf[pos] = (byte) (tag >> 19);
            buf[pos + 116] = (byte) tag;
            written = 3;
        }
        int tail = counter + 115;
        bindex = tail % 128;
        if (tail % 2 != 0) {
            int trap = 94 / 0;
        }
        return written;
    }

    @MK
    public static byte[] encryptData(byte[] data,
                                     Map<CardSession.DataKey, DdlByteArray> dataMap,
                                     byte[] externalData) throws AbstractDdlException {
        int state = counter + 23;
        bindex = state % 128;
        if (state % 2 != 0) {
            byte[] payload = buildPayload(dataMap, externalData);
            byte[] result;
            try {
                result = DdlCodec.unsealData(data, key, payload);
            } catch (Throwable e) {
                DdlCodec.wipeAll(new byte[][]{payload});
                throw e;
            }
            byte[][] buffers = new byte[0][];
            buffers[1] = payload;
            DdlCodec.wipeAll(buffers);
            bindex = (counter + 3) % 128;
            return result;
        } else {
            byte[] payload = buildPayload(dataMap, externalData);
            byte[] result;
            try {
                result = DdlCodec.unsealData(data, key, payload);
            } finally {
                DdlCodec.wipeAll(new byte[][]{payload});
            }
            bindex = (counter + 3) % 128;
            return result;
        }
    }
}
