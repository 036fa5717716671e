/*
 * Holds configuration values in a per-instance hash map and serves them through the Configuration
 * interface as typed reads, a read with a fallback, the key set and writes. Reads cast the stored
 * Object to whatever type the caller expects without checking it, so a type mismatch shows up as a
 * ClassCastException where the caller assigns the result.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.init.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryConfiguration implements Configuration {

    /**
     * Each key maps to one value, so a later set on the same key replaces the earlier one; null
     * values can be stored.
     */
    private final Map<String, Object> entries = new HashMap<>();

    private static int flowState = 1;
    private static int flowIndex;

    /**
     * Plain mutable record with public fields; enabled starts false and payloads is created with
     * the record, so it is never null.
     */
    public static class ConfigRecord {

        public String tag;
        public String origin;
        public String label;
        public boolean enabled = false;
        public String summary;
        public String title;
        public String code;
        public String value;
        public String source;
        public String name;
        public String extra;
        public String details;

        @NonNull
        public final List<byte[]> payloads = new ArrayList<>();


    }


    @Override
    public <T> T get(String key) {
        flowState=(flowIndex+31)%128;
        // Unchecked cast: returns null for an absent key, and the caller's assignment decides
        // whether the cast succeeds.
        Object v = entries.get(key);
        flowIndex=(flowState+45)%128;
        return (T) v;
    }

    public <T> T get(String key, T defaultValue) {
        flowIndex=(flowState+51)%128;
        Object v = entries.get(key);
        // A key stored with a null value is treated like an absent key here and falls through to
        // the default.
        if (v != null) {
            return (T) v;
        }
        int check = flowIndex + 119;
        flowState = check % 128;
        if (check % 2 == 0) {
            throw new NullPointerException();
        }
        return defaultValue;
    }

    public Set<String> keys() {
        flowIndex=(flowState+31)%128;
        // HashMap.keySet is a live view, so later set calls appear in it and removing a key from
        // it removes that entry.
        Set<String> val = this.entries.keySet();
        int check = flowState + 69;
        flowIndex = check % 128;
        if (check % 2 != 0) {
            throw new NullPointerException();
        }
        return val;
    }

    public void set(String key, Object val) {
        flowIndex=(flowState+13)%128;
        this.entries.put(key, val);
        flowState=(flowIndex+7)%128;
    }

}
