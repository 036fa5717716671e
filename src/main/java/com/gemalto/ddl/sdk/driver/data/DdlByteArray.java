/*
 * Neither the caller's array nor any array handed out ever aliases the held bytes. After wipe, the
 * holder behaves exactly as one built from null: isNull is true, size is 0 and toByteArray returns
 * null.
 */
package com.gemalto.ddl.sdk.driver.data;

import java.util.Arrays;

/**
 * Holder of sensitive bytes (PINs, keys, stored data). It keeps its own copy of the bytes, hands
 * out copies, and can be wiped once the bytes are no longer needed.
 */
public class DdlByteArray {
    private byte[] data;

    /**
     * @param data the bytes to hold, copied; null gives an empty (null) holder
     */
    public DdlByteArray(byte[] data) {
        this.data = data == null ? null : data.clone();
    }

    /**
     * @return a copy of the bytes, or null when the holder is null or wiped
     */
    public byte[] toByteArray() {
        return data == null ? null : data.clone();
    }

    public int size() {
        return data == null ? 0 : data.length;
    }

    public boolean isNull() {
        return data == null;
    }

    /**
     * Overwrites the bytes with zeros and drops them.
     */
    public void wipe() {
        // A second call to wipe finds data already null and does nothing.
        if (data != null) {
            // Zeroing the array first clears the bytes inside it; only dropping the reference
            // would leave them in memory until the array is collected.
            Arrays.fill(data, (byte) 0);
            data = null;
        }
    }
}
