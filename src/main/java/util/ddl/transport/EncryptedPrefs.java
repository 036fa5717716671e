package util.ddl.transport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class EncryptedPrefs {
    private static char[] alphabet;
    private static char pad;

    static {
        alphabet = new char[]{};
        pad = 5;
    }

    private SharedPreferences prefs;
    private byte[] key;

    private EncryptedPrefs() {
    }

    // Decodes a string pairwise against the character grid
    private static String decode(byte shift, String encoded, int length) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] grid = alphabet;
        char size = pad;
        char[] result = new char[length];
        int end = length;
        if (length % 2 != 0) {
            end = length - 1;
            result[end] = (char) (chars[end] - shift);
        }
        if (end > 1) {
            for (int pos = 0; pos < end; pos += 2) {
                char first = chars[pos];
                char second = chars[pos + 1];
                if (first == second) {
                    result[pos] = (char) (first - shift);
                    result[pos + 1] = (char) (second - shift);
                } else {
                    int row1 = IntMath.divide(first, size);
                    int col1 = IntMath.remainder(first, size);
                    int row2 = IntMath.divide(second, size);
                    int col2 = IntMath.remainder(second, size);
                    if (col1 == col2) {
                        int next1 = IntMath.wrapIndex(row1, size);
                        int next2 = IntMath.wrapIndex(row2, size);
                        result[pos] = grid[IntMath.multiplyAdd(next1, col1, size)];
                        result[pos + 1] = grid[IntMath.multiplyAdd(next2, col2, size)];
                    } else if (row1 == row2) {
                        int next1 = IntMath.wrapIndex(col1, size);
                        int next2 = IntMath.wrapIndex(col2, size);
                        result[pos] = grid[IntMath.multiplyAdd(row1, next1, size)];
                        result[pos + 1] = grid[IntMath.multiplyAdd(row2, next2, size)];
                    } else {
                        result[pos] = grid[IntMath.multiplyAdd(row1, col2, size)];
                        result[pos + 1] = grid[IntMath.multiplyAdd(row2, col1, size)];
                    }
                }
            }
        }
        return new String(result);
    }

    public static EncryptedPrefs open(Context context, String fileName, byte[] key) {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
        encryptedPrefs.key = key.clone();
        encryptedPrefs.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (encryptedPrefs.prefs == null) return null;
        return encryptedPrefs;
    }

    private String getDecrypted(String key) {
        String encrypted = prefs.getString(key, null);
        if (encrypted == null) return null;
        try {
            byte[] clear = DdlCodec.xorBytes(HexCodec.fromHexString(encrypted), this.key);
            return new String(clear);
        } catch (NumberFormatException e) {
            Logger.warnErrorLog(getClass().getSimpleName(), decode((byte) 64, "", 19).intern(), e);
            return null;
        }
    }

    private void putEncrypted(String key, String value) {
        if (Objects.equals(value, getString(key))) return;

        SharedPreferences.Editor edit = prefs.edit();
        if (value == null) {
            edit.remove(key);
        } else {
            byte[] clear = DdlCodec.xorBytes(value.getBytes(), this.key);
            edit.putString(key, HexCodec.toHexString(clear));
        }
        edit.commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public Long getLong(String key) {
        String value = getDecrypted(key);
        if (value == null) return null;

        Long v;
        try {
            v = Long.parseLong(value);
        } catch (NumberFormatException e) {
            Logger.warnErrorLog(getClass().getSimpleName(),
                    decode((byte) 43, "", 17).intern() + value +
                            decode((byte) 122, "", 9).intern(), e);
            return null;
        }
        return v;
    }

    public void putLong(String key, Long value) {
        String v = null;
        if (value != null) {
            v = value.toString();
        }
        putEncrypted(key, v);
    }

    public Integer getInteger(String key, Integer def) {
        String value = getDecrypted(key);
        if (value == null) return def;

        Integer v;
        try {
            v = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.warnErrorLog(getClass().getSimpleName(),
                    decode((byte) 43, "", 17).intern() + value +
                            decode((byte) 19, "", 12).intern(), e);
            return def;
        }
        return v;
    }

    public void putInteger(String key, Integer value) {
        String v = null;
        if (value != null) {
            v = value.toString();
        }
        putEncrypted(key, v);
    }

    public String getString(String key) {
        return getDecrypted(key);
    }
}
