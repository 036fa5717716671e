/*
 * Turns a server response of TLV frames into a map from session-scoped data keys to byte values.
 * The constructor stores the raw bytes and session key, then parses at once. It reads frames until
 * the reader returns null and matches each tag against a fixed list. Each known tag is stored
 * under the DataTag constant of the same name, keyed with the session key. Each unknown tag is
 * logged and its value wiped. The static toSparseArray goes the other way: it turns such a map
 * into integer tags and byte arrays, but only for the 7F01 to 7F16 tags.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses a TLV-encoded server response into a map of data keys to their values.
 */
public class ResponseParser {

    /**
     * Filled once by parseEntries during construction and never cleared afterwards; getEntries
     * hands out this same map.
     */
    private final Map<CardSession.DataKey, DdlByteArray> entries;
    private final String sessionKey;
    private final byte[] rawData;

    /**
     * Converts the parsed entries into a {@link SparseArray} keyed by their TLV tag.
     */
    public static SparseArray<byte[]> toSparseArray(@NonNull Map<CardSession.DataKey, DdlByteArray> entries) {
        SparseArray<byte[]> result = new SparseArray<>();

        Iterator<Map.Entry<CardSession.DataKey, DdlByteArray>> iterator = entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<CardSession.DataKey, DdlByteArray> entry = iterator.next();

            // Every key is logged at warning level before the tag is checked, including keys that
            // are then dropped.
            Logger.warnLog(decrypt("").intern(), entry.getKey().toString());

            // Tags 7F10 to 7F16 are hexadecimal values, so the range 0x7F0A to 0x7F0F is not
            // matched and falls to the default branch.
            switch (entry.getKey().getTag()) {
                case TAG_7F01:
                    result.put(0x7F01, entry.getValue().toByteArray());
                    break;
                case TAG_7F02:
                    result.put(0x7F02, entry.getValue().toByteArray());
                    break;
                case TAG_7F03:
                    result.put(0x7F03, entry.getValue().toByteArray());
                    break;
                case TAG_7F04:
                    result.put(0x7F04, entry.getValue().toByteArray());
                    break;
                case TAG_7F05:
                    result.put(0x7F05, entry.getValue().toByteArray());
                    break;
                case TAG_7F06:
                    result.put(0x7F06, entry.getValue().toByteArray());
                    break;
                case TAG_7F07:
                    result.put(0x7F07, entry.getValue().toByteArray());
                    break;
                case TAG_7F08:
                    result.put(0x7F08, entry.getValue().toByteArray());
                    break;
                case TAG_7F09:
                    result.put(0x7F09, entry.getValue().toByteArray());
                    break;
                case TAG_7F10:
                    result.put(0x7F10, entry.getValue().toByteArray());
                    break;
                case TAG_7F11:
                    result.put(0x7F11, entry.getValue().toByteArray());
                    break;
                case TAG_7F12:
                    result.put(0x7F12, entry.getValue().toByteArray());
                    break;
                case TAG_7F13:
                    result.put(0x7F13, entry.getValue().toByteArray());
                    break;
                case TAG_7F14:
                    result.put(0x7F14, entry.getValue().toByteArray());
                    break;
                case TAG_7F15:
                    result.put(0x7F15, entry.getValue().toByteArray());
                    break;
                case TAG_7F16:
                    result.put(0x7F16, entry.getValue().toByteArray());
                    break;
                // TAG_BF12, TAG_BF15 and TAG_7F00 keys, which parseEntries does store, land here
                // and are logged but left out of the result.
                default:
                    Logger.traceLog(decrypt("").intern(), decrypt("").intern() + entry.getKey().getTag().toString());
                    break;
            }
        }

        return result;
    }

    // The first character is the key; every following character is XORed with its position times the key.
    private static String decrypt(String encoded) {
        // The first character is taken as the key and excluded from the output, so the output is
        // one character shorter than the input.
        char[] data = encoded.toCharArray();
        char key = data[0];
        char[] ciphertext = new char[data.length - 1];
        int i = 1;
        while (!(i >= data.length)) {
            // Multiplication binds tighter than XOR, so each character is XORed with i times the
            // key and then with stringKey. For i = 2 and a key value of 3, that is data[2] ^ 6 ^
            // stringKey; the cast keeps only the low 16 bits.
            ciphertext[i - 1] = ((char) (data[i] ^ i * key ^ stringKey));
            ++i;
        }
        return new String(ciphertext);
    }

    /**
     * Because of the char cast in decrypt, only the low 16 bits of this long affect the output.
     */
    private static long stringKey = -679569526639528554L;

    /**
     * Parsing runs inside the constructor, so any object that exists already holds all entries. A
     * malformed response surfaces as an exception from new, and the data array is kept by
     * reference, not copied.
     */
    public ResponseParser(byte[] data, String sessionKey) throws AbstractDdlException {
        this.entries = new ArrayMap<>();
        this.rawData = data;
        this.sessionKey = sessionKey;
        parseEntries();
    }

    private void parseEntries() throws AbstractDdlException {
        // A new reader with this tag format is requested on every parse; the stream reads directly
        // over rawData.
        final FrameReader responseReader = FrameReader.getInstance(new TlvEncoder2.TagFormat(2, 4));
        ByteArrayInputStream response = new ByteArrayInputStream(rawData);
        TlvEncoder2 valueTmp;

        try {
            // The loop ends only when readFrame returns null. Each frame is handled before the
            // next one is read.
            while ((valueTmp = responseReader.readFrame(response)) != null) {
                int tag = valueTmp.getTag();
                switch (tag) {
                    case 0xBF12:
                        entries.put(CardSession.DataTag.TAG_BF12.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0xBF15:
                        entries.put(CardSession.DataTag.TAG_BF15.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F00:
                        entries.put(CardSession.DataTag.TAG_7F00.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F01:
                        entries.put(CardSession.DataTag.TAG_7F01.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F02:
                        entries.put(CardSession.DataTag.TAG_7F02.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F03:
                        entries.put(CardSession.DataTag.TAG_7F03.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F04:
                        entries.put(CardSession.DataTag.TAG_7F04.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F05:
                        entries.put(CardSession.DataTag.TAG_7F05.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F06:
                        entries.put(CardSession.DataTag.TAG_7F06.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F07:
                        entries.put(CardSession.DataTag.TAG_7F07.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F08:
                        entries.put(CardSession.DataTag.TAG_7F08.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F09:
                        entries.put(CardSession.DataTag.TAG_7F09.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F10:
                        entries.put(CardSession.DataTag.TAG_7F10.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F11:
                        entries.put(CardSession.DataTag.TAG_7F11.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F12:
                        entries.put(CardSession.DataTag.TAG_7F12.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F13:
                        entries.put(CardSession.DataTag.TAG_7F13.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F14:
                        entries.put(CardSession.DataTag.TAG_7F14.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F15:
                        entries.put(CardSession.DataTag.TAG_7F15.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    case 0x7F16:
                        entries.put(CardSession.DataTag.TAG_7F16.toKey(this.sessionKey), readValue(valueTmp));
                        break;
                    default:
                        Logger.traceLog(decrypt("").intern(), decrypt("").intern() + HexCodec.toHexPadded(valueTmp.getTag(), 4));
                        // Values of unknown tags are not stored, so their bytes are wiped here
                        // instead.
                        DdlCodec.wipeAll(valueTmp.getValue());
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            // Both stream errors and running out of memory on a large frame become
            // BadServerResponseException. Entries already parsed stay in the map, but the
            // constructor does not complete.
            throw new BadServerResponseException(decrypt("").intern(), e);
        }
    }

    /**
     * Wraps the frame value and then wipes the array obtained from the frame in finally, even if
     * wrapping throws. If getValue itself throws, value is still null when wipeAll runs.
     */
    private DdlByteArray readValue(TlvEncoder2 frame) {
        byte[] value = null;
        try {
            value = frame.getValue();
            return new DdlByteArray(value);
        } finally {
            DdlCodec.wipeAll(value);
        }
    }

    /**
     * @return decoded data
     */
    public Map<CardSession.DataKey, DdlByteArray> getEntries() {
        // Returns the internal map itself, so changes made by a caller are seen by this parser and
        // by any other holder of the map.
        return entries;
    }

}
