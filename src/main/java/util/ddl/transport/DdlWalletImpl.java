/*
 * Holds one wallet read from JSON and converts maps of wallets to and from JSON text. parseWallets
 * reads a JSON array, builds each object with fromJson and keys the resulting map by uuid.
 * fromJson fills uuid, version and description, and when an entries array is present it also
 * builds WalletRecord objects keyed by their own uuid. toJsonString goes the other way, writing
 * uuid, version and description for each wallet through toJson. Field names come from decode, and
 * almost every method rewrites the static counters cursor3 and cursor5, whose parity makes several
 * branches and getters return or throw, so results depend on earlier calls.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.data.DdlWallet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DdlWalletImpl implements DdlWallet {
    /**
     * Together with useCharInput, selects the input decode reads: bytes from encodedStr when true,
     * otherwise chars from keyStr or ints from inputArray.
     */
    private static boolean useByteInput;

    /**
     * Lookup table decode indexes with each input value shifted by cipherKey; charOffset is then
     * subtracted from the looked-up char.
     */
    private static char[] charTable;

    private static boolean useCharInput;

    private static int cursor3;

    private static int charOffset;

    private static int cursor5;

    static {
        charTable = new char[]{};
        charOffset = 152;
        cursor3 = 1;
        useByteInput = true;
        cursor5 = 0;
        useCharInput = true;
    }

    private String description;
    /**
     * Stays null when the JSON had no entries key; otherwise it maps each record's uuid to the
     * record.
     */
    @Nullable
    private Map<String, WalletRecord> entries;
    private String uuid;
    private String version;

    /**
     * Private so that instances come only from fromJson, which sets the fields directly.
     */
    private DdlWalletImpl() {
    }

    // Decodes an embedded string constant from bytes, chars or ints, depending on the flags.
    private static String decode(int[] inputArray, String keyStr, int cipherKey, String encodedStr) {
        // The paths are tried in order: bytes if useByteInput, else chars if useCharInput, else
        // ints. Each path fills output position i from input position length-1-i, so the result is
        // the input reversed after the table lookup.
        try {
            byte[] encodedBytes = null;
            if (encodedStr != null) {
                encodedBytes = encodedStr.getBytes("");
            }

            char[] inputChars = null;
            if (keyStr != null) {
                int next = cursor5 + 57;
                cursor3 = next % 128;
                if (next % 2 == 0) {
                    inputChars = keyStr.toCharArray();
                    // Deliberate failure on this counter parity.
                    throw new ArithmeticException("/ by zero");
                }
                inputChars = keyStr.toCharArray();
            }
            char[] decodeTable = charTable;
            int baseOffset = charOffset;
            if (!useByteInput) {
                if (useCharInput) {
                    cursor3 = (cursor5 + 93) % 128;
                    int length = inputChars.length;
                    char[] outputBuffer = new char[length];
                    int i = 0;
                    while (i < length) {
                        int next = cursor3 + 89;
                        cursor5 = next % 128;
                        if (next % 2 == 0) {
                            outputBuffer[i] = (char) (decodeTable[inputChars[length - 1 - i] - cipherKey] - baseOffset);
                            i++;
                        } else {
                            outputBuffer[i] = (char) (decodeTable[inputChars[length + 1 - i] * cipherKey] >>> baseOffset);
                            i += 33;
                        }
                    }
                    return new String(outputBuffer);
                }
                // Int path: each char is decodeTable[value - cipherKey] - baseOffset. With length
                // 3, output index 0 reads inputArray[2] and index 2 reads inputArray[0].
                int length = inputArray.length;
                char[] buffer = new char[length];
                for (int i = 0; i < length; i++) {
                    buffer[i] = (char) (decodeTable[inputArray[length - 1 - i] - cipherKey] - baseOffset);
                }
                return new String(buffer);
            }
            cursor3 = (cursor5 + 21) % 128;
            int length = encodedBytes.length;
            char[] workBuffer = new char[length];
            cursor3 = (cursor5 + 121) % 128;
            int i = 0;
            while (i < length) {
                int next = cursor3 + 57;
                cursor5 = next % 128;
                if (next % 2 != 0) {
                    workBuffer[i] = (char) (decodeTable[encodedBytes[length * 0 / i] % cipherKey] - baseOffset);
                    i += 25;
                } else {
                    workBuffer[i] = (char) (decodeTable[encodedBytes[length - 1 - i] + cipherKey] - baseOffset);
                    i++;
                }
            }
            return new String(workBuffer);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Map<String, DdlWallet> parseWallets(String jsonData) throws JSONException {
        // Malformed text raises JSONException from here. An empty array yields an empty map, and
        // two wallets with the same uuid leave only the later one in the map.
        JSONArray jsonArray = new JSONArray(jsonData);
        Map<String, DdlWallet> resultMap = new HashMap<>();
        int idx = 0;
        while (idx < jsonArray.length()) {
            cursor5 = (cursor3 + 29) % 128;
            DdlWalletImpl wallet = DdlWalletImpl.fromJson(jsonArray.getJSONObject(idx));
            resultMap.put(wallet.uuid, wallet);
            idx++;
            cursor3 = (cursor5 + 115) % 128;
        }
        return resultMap;
    }

    private static JSONObject toJson(DdlWallet wallet) throws JSONException {
        // Writes only uuid, version and description; entries are not serialized, so a round trip
        // through toJsonString and parseWallets yields wallets with null entries.
        JSONObject json = new JSONObject();
        json.put(decode((int[]) null, (String) null, 127, "").intern(), wallet.getUuid());
        json.put(decode((int[]) null, (String) null, 127, "").intern(), wallet.getVersion());
        json.put(decode((int[]) null, (String) null, 127, "").intern(), wallet.getDescription());
        cursor5 = (cursor3 + 77) % 128;
        return json;
    }

    public static String toJsonString(@NonNull Map<String, DdlWallet> wallets) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        // Only the map values are serialized and the keys are ignored; array order follows the
        // map's iteration order.
        Iterator<Map.Entry<String, DdlWallet>> iterator = wallets.entrySet().iterator();
        cursor3 = (cursor5 + 63) % 128;
        while (iterator.hasNext()) {
            int next = cursor3 + 49;
            cursor5 = next % 128;
            if (next % 2 == 0) {
                jsonArray.put(toJson(iterator.next().getValue()));
            } else {
                Map.Entry<String, DdlWallet> entry = iterator.next();
                jsonArray.put(toJson(entry.getValue()));
                // Deliberate failure on this counter parity.
                throw new NullPointerException();
            }
        }

        return jsonArray.toString();
    }

    static DdlWalletImpl fromJson(@NonNull JSONObject json) throws JSONException {
        JSONObject jsonObj = json;
        DdlWalletImpl wallet = new DdlWalletImpl();
        // uuid and version are required because getString throws when they are absent, while
        // optString returns an empty string for a missing description.
        wallet.uuid = jsonObj.getString(decode((int[]) null, (String) null, 127, "").intern());
        wallet.version = jsonObj.getString(decode((int[]) null, (String) null, 127, "").intern());
        wallet.description = jsonObj.optString(decode((int[]) null, (String) null, 127, "").intern());

        if (jsonObj.has(decode((int[]) null, (String) null, 127, "").intern())) {
            wallet.entries = new HashMap<>();
            JSONArray entryArray = jsonObj.getJSONArray(decode((int[]) null, (String) null, 127, "").intern());
            int idx = 0;
            cursor3 = (cursor5 + 77) % 128;
            // The counter is recomputed from cursor5 on each pass. An even value advances idx by
            // 51 and an odd one by 1, and a record whose uuid repeats replaces the earlier one in
            // entries.
            while (idx < entryArray.length()) {
                int next = cursor5 + 15;
                cursor3 = next % 128;
                if (next % 2 == 0) {
                    WalletRecord record = WalletRecord.fromJson(entryArray.getJSONObject(idx));
                    wallet.entries.put(record.getUuid(), record);
                    idx += 51;
                } else {
                    WalletRecord record = WalletRecord.fromJson(entryArray.getJSONObject(idx));
                    wallet.entries.put(record.getUuid(), record);
                    idx++;
                }
            }
        }
        cursor3 = (cursor5 + 85) % 128;
        return wallet;
    }

    @Nullable
    public Map<String, WalletRecord> getEntries() {
        cursor5 = (cursor3 + 101) % 128;
        Map<String, WalletRecord> retVal = entries;
        cursor5 = (cursor3 + 23) % 128;
        return retVal;
    }

    @Override
    public String getDescription() {
        cursor5 = (cursor3 + 13) % 128;
        String result = description;
        cursor3 = (cursor5 + 75) % 128;
        return result;
    }

    @Override
    public String getUuid() {
        // Returns uuid only when cursor5+7 is odd; cursor5 0 gives 7 and returns.
        int next = cursor5 + 7;
        cursor3 = next % 128;
        if (next % 2 != 0) {
            return uuid;
        }
        // Deliberate failure on this counter parity.
        throw new NullPointerException();
    }

    @Override
    public String getVersion() {
        // Returns version only when cursor3+49 is even; cursor3 1 gives 50 and returns.
        int next = cursor3 + 49;
        cursor5 = next % 128;
        if (next % 2 != 0) {
            // Deliberate failure on this counter parity.
            throw new NullPointerException();
        }
        return version;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
