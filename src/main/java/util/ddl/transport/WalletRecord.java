/*
 * Holds a wallet's UUID, name and address read from JSON and writes records back out. fromJson
 * reads three keys with optString, leaving a field null when its key is missing; toJsonArray
 * collects toJson of each map value, and toJson writes only the UUID. toString joins the fields
 * with framing strings and a placeholder for null fields. Every key, frame and placeholder comes
 * from decodeString, which rebuilds characters from the dataBytes or dataShorts tables using keyA,
 * keyB and charOffset, while the static counters stateA and stateB are updated in many methods and
 * pick branches by their parity.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecord {
    private static int keyA = 0;
    private static int keyB = 0;
    private static byte[] dataBytes = {};
    private static int stateA = 1;
    private static int stateB = 0;
    private static short[] dataShorts;
    /**
     * Added to firstChar to give the first character, which brings the large negative firstChar
     * arguments into char range.
     */
    private static int charOffset = 1984772212;
    private String uuid;
    private String name;
    private String address;

    static {
        keyA = 123;
        // keyB cancels the large index arguments, e.g. 1233613516 + (-1233613516) = 0, so table
        // reads start near the table's beginning.
        keyB = -1233613516;
    }

    /**
     * Private, so records come only from fromJson.
     */
    private WalletRecord() {
    }

    // Builds a string from the data tables using the given parameters.
    private static String decodeString(byte mask, int lengthOffset, int firstChar, short shift, int index) {
        StringBuilder builder = new StringBuilder();
        // Length is lengthOffset + keyA, e.g. -113 + 123 = 10; -1 means the length is read from
        // the table instead, and 0 or less yields an empty string.
        int length = lengthOffset + keyA;
        int firstIndex = 1;
        int fromTable;
        if (length == -1) {
            stateB = (stateA + 89) % 128;
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        if (fromTable != 0) {
            stateB = (stateA + 89) % 128;
            int source;
            if (WalletRecord.dataBytes != null) {
                source = 96;
            } else {
                source = 95;
            }
            if (source != 96) {
                length = (short) (WalletRecord.dataShorts[WalletRecord.keyB + index] + keyA);
            } else {
                int mark = stateA + 47;
                stateB = mark % 128;
                byte stored;
                if (mark % 2 != 0) {
                    stored = WalletRecord.dataBytes[index << WalletRecord.keyB];
                } else {
                    stored = WalletRecord.dataBytes[WalletRecord.keyB + index];
                }
                length = (byte) (stored + keyA);
                stateB = (stateA + 31) % 128;
            }
        }
        if (length > 0) {
            int keyOffset = WalletRecord.keyB;
            int adjust;
            if (fromTable != 0) {
                adjust = 1;
            } else {
                adjust = 0;
            }
            // Reading starts at index + keyB + length - 2, plus 1 when the length came from the
            // table, and walks backward one entry per character.
            int start = index + length - 2 + keyOffset + adjust;
            char first = (char) (firstChar + charOffset);
            builder.append(first);
            int position = start;
            char previous = first;
            int count = firstIndex;
            while (count < length) {
                int mark = stateA + 53;
                stateB = mark % 128;
                int branch;
                if (mark % 2 != 0) {
                    branch = 4;
                } else {
                    branch = 31;
                }
                char current;
                decoded: {
                    fromShorts: {
                        if (branch != 31) {
                            byte[] bytes = WalletRecord.dataBytes;
                            try {
                                int trap = 64 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (bytes == null) {
                                break fromShorts;
                            }
                        } else if (WalletRecord.dataBytes == null) {
                            break fromShorts;
                        }
                        byte[] bytes = WalletRecord.dataBytes;
                        int nextPosition = position - 1;
                        // Each character is the previous one plus (table entry + shift) XOR mask,
                        // so every character depends on all earlier ones.
                        current = (char) (previous + ((byte) (bytes[position] + shift) ^ mask));
                        position = nextPosition;
                        break decoded;
                    }
                    // dataShorts is used only when dataBytes is null.
                    short[] shorts = WalletRecord.dataShorts;
                    int nextPosition = position - 1;
                    current = (char) (previous + ((short) (shorts[position] + shift) ^ mask));
                    position = nextPosition;
                }
                builder.append(current);
                count++;
                previous = current;
            }
        }
        return builder.toString();
    }

    public static String toJsonArray(@NonNull Map<String, WalletRecord> map) throws JSONException {
        // Map keys are ignored and only each value's toJson goes into the array, so an empty map
        // gives [] and a null value throws NullPointerException.
        JSONArray array = new JSONArray();
        Iterator iterator = map.entrySet().iterator();
        int mark = stateB + 57;
        stateA = mark % 128;
        if (mark % 2 == 0) {}
        while (true) {
            int hasNext;
            if (iterator.hasNext()) {
                hasNext = 1;
            } else {
                hasNext = 0;
            }
            if (hasNext != 1) {
                return array.toString();
            }
            stateB = (stateA + 21) % 128;
            array.put(((WalletRecord) ((Map.Entry) iterator.next()).getValue()).toJson());
        }
    }

    public static WalletRecord fromJson(@NonNull JSONObject obj) {
        WalletRecord walletRecord = new WalletRecord();
        // optString with a null fallback leaves a field null when its key is missing; the key
        // strings are interned.
        walletRecord.uuid = obj.optString(decodeString((byte) 69, -113, -1984772112, (short) 32, 1233613516).intern(), null);
        walletRecord.name = obj.optString(decodeString((byte) -117, -118, -1984772097, (short) 106, 1233613525).intern(), null);
        walletRecord.address = obj.optString(decodeString((byte) -103, -116, -1984772094, (short) -109, 1233613529).intern(), null);
        int mark = stateA + 13;
        stateB = mark % 128;
        int branch;
        if (mark % 2 != 0) {
            branch = 57;
        } else {
            branch = 56;
        }
        if (branch != 56) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return walletRecord;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Only the UUID is written, under the same key fromJson reads it from; JSONObject.put with
        // a null value removes the key, so a record without a UUID gives {}.
        json.put(decodeString((byte) 69, -113, -1984772112, (short) 32, 1233613516).intern(), this.uuid);
        stateB = (stateA + 1) % 128;
        return json;
    }

    public String getName() {
        stateA = (stateB + 57) % 128;
        String str = this.name;
        stateB = (stateA + 37) % 128;
        return str;
    }

    public String getAddress() {
        int mark = stateA + 15;
        stateB = mark % 128;
        int branch;
        if (mark % 2 != 0) {
            branch = 1;
        } else {
            branch = 0;
        }
        if (branch != 1) {
            String str = this.address;
            stateA = (stateB + 115) % 128;
            return str;
        }
        String str = this.address;
        try {
            throw new NullPointerException();
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getUuid() {
        stateB = (stateA + 33) % 128;
        String str = this.uuid;
        int mark = stateA + 37;
        stateB = mark % 128;
        int branch;
        if (mark % 2 != 0) {
            branch = 0;
        } else {
            branch = 1;
        }
        if (branch != 0) {
            return str;
        }
        try {
            int length = ((Object[]) null).length;
            return str;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        String value;
        // A null UUID is replaced by a placeholder built from the table; the same arguments also
        // build the null placeholder for address and, on odd parity, for name.
        if (this.uuid == null) {
            value = decodeString((byte) 45, -122, -1984772167, (short) -86, 1233613535).intern();
        } else {
            value = this.uuid;
        }
        stringBuilder.append(value);
        stringBuilder.append(decodeString((byte) 4, -121, -1984772168, (short) 114, 1233613535).intern());
        String prefix = stringBuilder.toString();

        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append(prefix);
        // Name and address are each framed by the same opening and closing strings, both built by
        // decodeString.
        stringBuilder1.append(decodeString((byte) -14, -122, -1984772173, (short) 14, 1233613536).intern());
        String nameValue;
        if (this.name == null) {
            int mark = stateB + 115;
            stateA = mark % 128;
            int branch;
            // For a null name the parity of stateB + 115 picks the placeholder: even selects the
            // variant with mask 118, odd the one shared with UUID and address.
            if (mark % 2 == 0) {
                branch = 1;
            } else {
                branch = 0;
            }
            if (branch != 0) {
                nameValue = decodeString((byte) 118, 86, -1984772167, (short) 101, 1233613535).intern();
            } else {
                nameValue = decodeString((byte) 45, -122, -1984772167, (short) -86, 1233613535).intern();
            }
        } else {
            nameValue = this.name;
            int mark = stateA + 61;
            stateB = mark % 128;
            if (mark % 2 != 0) {}
        }
        stringBuilder1.append(nameValue);
        stringBuilder1.append(decodeString((byte) -53, -120, -1984772173, (short) 40, 1233613536).intern());
        String middle = stringBuilder1.toString();

        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(middle);
        stringBuilder2.append(decodeString((byte) -14, -122, -1984772173, (short) 14, 1233613536).intern());
        String addressValue;
        if (this.address == null) {
            stateA = (stateB + 27) % 128;
            addressValue = decodeString((byte) 45, -122, -1984772167, (short) -86, 1233613535).intern();
        } else {
            addressValue = this.address;
        }
        stringBuilder2.append(addressValue);
        stringBuilder2.append(decodeString((byte) -53, -120, -1984772173, (short) 40, 1233613536).intern());
        return stringBuilder2.toString();
    }
}
