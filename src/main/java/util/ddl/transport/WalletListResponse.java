/*
 * Turns a raw server response into a map of wallets keyed by UUID. The constructor hands status,
 * headers and body to BaseResponse, logs the body under the simple name of a class obtained
 * through a reflective no-argument Object method, then either parses the body or throws. A status
 * accepted by isValidStatus with a parseable JSON array fills wallets through parseWallets; a JSON
 * error is logged and wrapped in BadServerResponseException; any other status throws
 * ErrorResponseStatusException with getErrorMessage(). The static counters changed along the way
 * do not affect the parsed map.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlWallet;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WalletListResponse extends BaseResponse {
    private static int stateB = 0;
    private static int stateC = 1;
    private static final byte[] emptyBytes = {};
    private static int stateE;
    /**
     * Filled only by parseWallets; a later wallet with an equal UUID replaces an earlier one.
     */
    private final Map<String, DdlWallet> wallets = new HashMap<>();

    static {
        stateB = 153;
    }

    public WalletListResponse(@NonNull RawResponse rawResponse) throws AbstractDdlException {
        super(rawResponse.getStatusCode(), rawResponse.getHeaders(), rawResponse.getBody());
        try {
            Class cls;
            try {
                // With stateB set to 153 by the static block, shift is 153 & 7 = 1, offset is 0
                // and the last argument is 1.
                byte shift = (byte) (WalletListResponse.stateB & 7);
                byte offset = (byte) (shift - 1);
                cls = (Class) Object.class.getMethod(decodeString(shift, offset, (byte) (offset + 1)), null).invoke(this, null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // The Class returned by the reflective call supplies the log tag through
            // getSimpleName.
            Logger.warnLog(cls.getSimpleName(), new String(getBody()));
            // Only an accepted status gets its body parsed; the return after parsing skips the
            // error-status throw below.
            if (isValidStatus(getStatusCode())) {
                try {
                    parseWallets(new String(rawResponse.getBody()));
                    return;
                } catch (JSONException e) {
                    Class errorCls;
                    try {
                        byte shift = (byte) (WalletListResponse.stateB & 7);
                        byte offset = (byte) (shift - 1);
                        errorCls = (Class) Object.class.getMethod(decodeString(shift, offset, (byte) (offset + 1)), null).invoke(this, null);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    String simpleName = errorCls.getSimpleName();
                    // The message lookup passes decodeString(0, 0, 0), so it builds a different
                    // name than the class lookup's (1, 0, 1).
                    byte zero = (byte) 0;
                    byte zeroArg = (byte) zero;
                    String message;
                    try {
                        message = (String) JSONException.class.getMethod(decodeString(zero, zeroArg, (byte) zeroArg), null).invoke(e, null);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    Logger.debugLog(simpleName, message);
                    // The JSONException is kept as the cause so callers can see the parse error.
                    throw new BadServerResponseException(e);
                }
            }
            // Reached only when the status is rejected.
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        } catch (Throwable thrown) {
            // Any Throwable from the reflective calls or parsing, checked or not, leaves unchanged
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    // Builds a string from the byte table using the given parameters.
    private static String decodeString(int cursorSeed, int valueSeed, byte lengthSeed) {
        byte[] table = WalletListResponse.emptyBytes;
        // Builds 10 - 2 * lengthSeed characters starting at valueSeed * 3 + 103; each next value
        // is the previous minus the next table entry minus 4, with entries taken from index 11 - 7
        // * cursorSeed upward.
        int length = 10 - lengthSeed * 2;
        int value = valueSeed * 3 + 103;
        int cursor = 11 - cursorSeed * 7;
        byte[] bytes = new byte[length];
        int last = length - 1;
        byte[] pendingTable = null;
        byte[] pendingOut = null;
        int pendingIndex = 0;
        int pendingLast = 0;
        int step = 0;
        int readPos = 0;
        int current = 0;
        int index = 0;
        byte[] out = null;
        int flag;
        if (table == null) {
            pendingTable = table;
            pendingOut = bytes;
            pendingIndex = 0;
            pendingLast = last;
            step = last;
            flag = 1;
        } else {
            readPos = cursor;
            int next = 0;
            current = value;
            index = next;
            out = bytes;
            flag = 0;
        }
        while (true) {
            if (flag != 0) {
                int next = value + -step - 4;
                last = pendingLast;
                readPos = cursor + 1;
                byte[] swap = pendingOut;
                table = pendingTable;
                out = swap;
                index = pendingIndex;
                current = next;
                flag = 0;
                continue;
            }
            out[index] = (byte) current;
            if (index == last) {
                // The hibyte String constructor turns each byte into one char with a zero high
                // byte.
                return new String(out, 0);
            }
            step = table[readPos];
            int next = index + 1;
            byte[] swap = out;
            value = current;
            cursor = readPos;
            pendingTable = table;
            pendingOut = swap;
            pendingIndex = next;
            pendingLast = last;
            flag = 1;
        }
    }

    private void parseWallets(String source) throws JSONException {
        // Clearing first means a second parse can't keep stale wallets.
        wallets.clear();
        // A body that is not a JSON array throws JSONException, which the constructor turns into
        // BadServerResponseException; an empty array leaves the map empty.
        JSONArray arr = new JSONArray(source);
        int i = 0;
        while (true) {
            int done;
            if (i < arr.length()) {
                done = 0;
            } else {
                done = 1;
            }
            if (done != 0) {
                stateE = (stateC + 5) % 128;
                return;
            }
            DdlWallet wallet = DdlWalletImpl.fromJson(arr.getJSONObject(i));
            // Keyed by getUuid(), so duplicate UUIDs keep the last entry, and a null UUID goes
            // under the null key that HashMap allows.
            wallets.put(wallet.getUuid(), wallet);
            i++;
            stateC = (stateE + 39) % 128;
        }
    }

    public Map<String, DdlWallet> getWallets() {
        stateE = (stateC + 1) % 128;
        // Returns the internal map itself, so changes a caller makes show in this response.
        Map<String, DdlWallet> result = wallets;
        stateC = (stateE + 13) % 128;
        return result;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
