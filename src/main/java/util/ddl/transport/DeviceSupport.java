/*
 * Gathers the device checks used by the transport layer: cached wireless and secure-lock flags
 * read once from DeviceStatusReader, live Bluetooth and keyguard queries, and sorting an input
 * string into payload or inspection-request kinds. It also registers and unregisters broadcast
 * receivers on the AppContext context, wipes byte buffers through DdlCodec and renders QR bitmaps.
 * System service names and one error message come from decryptString, which reads the lookup table
 * that the static initializer fills, so initDecodeTable must run before any of them. Most calls
 * move stepCounter and stepState forward modulo 128, and their parity chooses between branches.
 */
package util.ddl.transport;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Pair;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.BluetoothDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.OnlineInspectionRequest;

public final class DeviceSupport {
    /**
     * Subtracted from every table lookup in decryptString; initDecodeTable sets it to 45.
     */
    private static int decodeOffset = 0;
    /**
     * Cached by loadFlags from the first element of the status pair; stays valid while flagsLoaded
     * is true.
     */
    private static boolean wirelessReady = false;
    /**
     * Guards loadFlags so DeviceStatusReader is read at most once after a successful read; the
     * static initializer starts it at false.
     */
    private static boolean flagsLoaded = false;
    private static boolean secureLock = false;
    /**
     * Indexed by each input element with the shift applied; decryptString maps the result through
     * decodeOffset to get one output character.
     */
    private static char[] decodeTable;
    /**
     * Together with useByteInput this picks the input decryptString reads; with both true, as
     * initDecodeTable sets them, the bytes of the source string are used.
     */
    private static boolean useCharInput = false;
    // Counters that drive the branch selection throughout this class.
    private static int stepCounter = 0;
    private static boolean useByteInput = false;
    private static int stepState = 1;

    /**
     * Returns the cached flag, so a change in device state after the first read is not seen until
     * the class is loaded again.
     */
    public static boolean isWirelessReady(Context c) {
        int step = stepCounter + 7;
        stepState = step % 128;
        int branch;
        if (step % 2 == 0) {
            branch = 0;
        } else {
            branch = 1;
        }
        boolean ready;
        if (branch != 1) {
            loadFlags(c);
            ready = DeviceSupport.wirelessReady;
            try {
                int trap = 84 / 0;
            } catch (Throwable t) {
                throw t;
            }
        } else {
            loadFlags(c);
            ready = DeviceSupport.wirelessReady;
        }
        stepState = (stepCounter + 15) % 128;
        return ready;
    }

    /**
     * Returns 2 for a Base64 encoded payload, 1 for a plain payload,
     * 3 for an online inspection request and -1 otherwise.
     */
    public static int classifyInput(String str) {
        // Tries three readings in fixed precedence, so text that is valid Base64 and decodes to a
        // payload reports 2 even if it would also parse as a plain payload.
        stepState = (stepCounter + 77) % 128;
        int found = 0;
        decodeBase64: {
            PayloadDecoder decoded;
            try {
                // A malformed Base64 string or a failed parse jumps to the plain attempt below; a
                // null decoder falls through the same way.
                decoded = PayloadDecoder.fromBytes(Base64.decode(str, 0));
            } catch (Exception e) {
                break decodeBase64;
            }
            if (decoded != null) {
                found = 1;
            }
            if (found != 0) {
                return 2;
            }
        }
        try {
            // The parsed value is discarded; only whether parsing throws decides the result.
            PayloadDecoder.fromString(str);
            return 1;
        } catch (Exception e) {
            OnlineInspectionRequest request;
            try {
                // Any exception here ends the search with -1, and a null request gives -1 as well,
                // so there is no fourth reading.
                request = OnlineInspectionClient.getInstance().createRequestFor("", str);
            } catch (Exception e1) {
                return -1;
            }
            if (request != null) {
                stepState = (stepCounter + 95) % 128;
                return 3;
            }
            int step = stepState + 121;
            stepCounter = step % 128;
            if (step % 2 != 0) {}
            return -1;
        }
    }

    // Decodes an obfuscated string through the lookup table.
    private static String decryptString(int[] codes, String text, int shift, String source) {
        // Builds the output back to front: element n-1-i of the input yields character i, each one
        // taken from the table and lowered by decodeOffset.
        try {
            int firstCode = 0;
            int firstByte = 0;
            int firstChar = 0;
            int oddMarker = 1;
            int branch;
            if (source != null) {
                branch = 0;
            } else {
                branch = 1;
            }
            Object sourceData = source;
            // Only a non-null source is turned into bytes; a null source leaves sourceData null
            // for the byte path.
            if (branch != 1) {
                int step = stepCounter + 41;
                stepState = step % 128;
                int trapBranch;
                if (step % 2 == 0) {
                    trapBranch = oddMarker;
                } else {
                    trapBranch = 0;
                }
                if (trapBranch != 0) {
                    sourceData = source.getBytes("");
                    try {
                        int trap = ((Object[]) null).length;
                    } catch (Throwable t) {
                        throw t;
                    }
                } else {
                    sourceData = source.getBytes("");
                }
            }
            byte[] bytes = (byte[]) sourceData;
            Object textData = text;
            if (text != null) {
                textData = text.toCharArray();
            }
            char[] chars = (char[]) textData;
            char[] table = DeviceSupport.decodeTable;
            int offset = DeviceSupport.decodeOffset;
            int mode;
            if (DeviceSupport.useByteInput) {
                mode = 80;
            } else {
                mode = 81;
            }
            if (mode != 80) {
                if (useCharInput) {
                    int length = chars.length;
                    char[] out = new char[length];
                    int index = firstChar;
                    while (index < length) {
                        // Character path: for input of length 2, out[0] comes from chars[1] and
                        // out[1] from chars[0], each mapped as table[c - shift] - offset.
                        out[index] = (char) (table[chars[length - 1 - index] - shift] - offset);
                        index++;
                        stepCounter = (stepState + 81) % 128;
                    }
                    String result = new String(out);
                    int step = stepCounter + 119;
                    stepState = step % 128;
                    if (step % 2 == 0) {
                        try {
                            int trap = ((Object[]) null).length;
                            return result;
                        } catch (Throwable t) {
                            throw t;
                        }
                    }
                    return result;
                }
                // Used when useCharInput is false; the int codes are read in reverse and mapped
                // the same way as characters.
                int length = codes.length;
                char[] out = new char[length];
                for (int index = firstCode; index < length; index++) {
                    stepState = (stepCounter + 87) % 128;
                    out[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
                }
                return new String(out);
            }
            int length = bytes.length;
            char[] out = new char[length];
            stepState = (stepCounter + 125) % 128;
            int index = firstByte;
            while (true) {
                int loop;
                if (index < length) {
                    loop = 54;
                } else {
                    loop = 70;
                }
                if (loop != 54) {
                    return new String(out);
                }
                // Unlike the other paths the shift is added here; Java bytes are signed, so a byte
                // of 5 with shift 2 reads table[7] and then subtracts decodeOffset, giving
                // table[7] - 45.
                out[index] = (char) (table[bytes[length - 1 - index] + shift] - offset);
                index++;
            }
        } catch (Throwable undeclared) {
            // Any throwable, including checked ones from getBytes, leaves this method unchanged in
            // type through rethrowUnchecked.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Same lazy cache as isWirelessReady but returns the second status flag; unlike
     * isKeyguardSecure it does not ask KeyguardManager on each call.
     */
    public static boolean checkSecureLock(Context c) {
        int step = stepCounter + 7;
        stepState = step % 128;
        int branch;
        if (step % 2 == 0) {
            branch = 91;
        } else {
            branch = 23;
        }
        if (branch != 23) {
            loadFlags(c);
            boolean lock = DeviceSupport.secureLock;
            try {
                throw new NullPointerException();
            } catch (Throwable t) {
                throw t;
            }
        }
        loadFlags(c);
        return DeviceSupport.secureLock;
    }

    public static void registerReceiver(BroadcastReceiver receiver, String action) {
        // The filter matches only the one action passed in.
        IntentFilter filter = new IntentFilter(action);
        // Registered on the context from AppContext, so the receiver stays active until
        // unregisterReceiver is called with the same instance.
        AppContext.getInstance().getContext().registerReceiver(receiver, filter);
        stepState = (stepCounter + 35) % 128;
    }

    public static void clearBuffers(byte[]... buffers) {
        stepState = (stepCounter + 61) % 128;
        // The varargs array goes straight to DdlCodec.wipeAll; this method adds no checks of its
        // own.
        DdlCodec.wipeAll(buffers);
        stepState = (stepCounter + 19) % 128;
    }

    /**
     * Returns false when the Bluetooth manager, its adapter or the enabled state is missing; the
     * service name comes from decryptString with a shift chosen by counter parity.
     */
    public static boolean isBluetoothEnabled(Context c) {
        int step = stepState + 119;
        stepCounter = step % 128;
        int branch;
        if (step % 2 != 0) {
            branch = 0;
        } else {
            branch = 1;
        }
        BluetoothManager bluetoothManager;
        checkManager: {
            if (branch != 1) {
                bluetoothManager = (BluetoothManager) c.getSystemService(decryptString(null, null, 2, "").intern());
                int present;
                if (bluetoothManager == null) {
                    present = 0;
                } else {
                    present = 1;
                }
                if (present != 0) {
                    break checkManager;
                }
            } else {
                bluetoothManager = (BluetoothManager) c.getSystemService(decryptString(null, null, 127, "").intern());
                int present;
                if (bluetoothManager == null) {
                    present = 84;
                } else {
                    present = 79;
                }
                if (present == 79) {
                    break checkManager;
                }
            }
            int trapStep = stepCounter + 39;
            stepState = trapStep % 128;
            if (trapStep % 2 == 0) {
                try {
                    throw new NullPointerException();
                } catch (Throwable t) {
                    throw t;
                }
            }
            return false;
        }
        // Reached only when the manager lookup returned non-null.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            int resultStep = stepState + 33;
            stepCounter = resultStep % 128;
            if (resultStep % 2 != 0) {
                return false;
            }
            return true;
        }
        stepState = (stepCounter + 79) % 128;
        return false;
    }

    /**
     * Renders data as a QR bitmap of the given size through QrCodeGenerator.
     */
    public static Bitmap generateBitmap(String data, int size) throws AbstractDdlException {
        Bitmap bitmap;
        try {
            bitmap = new QrCodeGenerator(data).toQrBitmap(size);
        } catch (NoClassDefFoundError e) {
            throw new GeneralException(decryptString(null, null, 127, "").intern());
        }
        stepState = (stepCounter + 33) % 128;
        return bitmap;
    }

    static {
        // Fills the table first, because decryptString depends on it; the flags are then reset so
        // the first loadFlags call reads fresh status.
        initDecodeTable();
        flagsLoaded = false;
        wirelessReady = false;
        secureLock = false;
        int step = stepCounter + 101;
        stepState = step % 128;
        int branch;
        if (step % 2 == 0) {
            branch = 76;
        } else {
            branch = 22;
        }
        if (branch == 76) {
            try {
                throw new NullPointerException();
            } catch (Throwable t) {
                throw t;
            }
        }
    }

    /**
     * Setting both input flags to true makes decryptString take the byte path.
     */
    static void initDecodeTable() {
        decodeOffset = 45;
        useCharInput = true;
        useByteInput = true;
        decodeTable = new char[]{};
    }

    /**
     * Separates Bluetooth being off, reported by BluetoothDisabledException when the manager or
     * adapter is null or the adapter is disabled, from being on without support, which returns
     * false.
     */
    public static boolean isMultipleAdvertisementSupported(Context c) throws BluetoothDisabledException {
        BluetoothManager bluetoothManager = (BluetoothManager) c.getSystemService(decryptString(null, null, 127, "").intern());
        if (bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            int presentMarker = 69;
            int branch;
            if (adapter != null) {
                branch = 69;
            } else {
                branch = 55;
            }
            checkAdapter: {
                if (branch == 69) {
                    int step = stepState + 99;
                    stepCounter = step % 128;
                    int trapBranch;
                    if (step % 2 != 0) {
                        trapBranch = presentMarker;
                    } else {
                        trapBranch = 5;
                    }
                    if (trapBranch != 5) {
                        boolean enabled = adapter.isEnabled();
                        try {
                            int trap = 82 / 0;
                        } catch (Throwable t) {
                            throw t;
                        }
                        if (!enabled) {
                            break checkAdapter;
                        }
                    } else if (!adapter.isEnabled()) {
                        break checkAdapter;
                    }
                    // Asked of the adapter only after it was found enabled.
                    boolean isMultipleAdvertisementSupported = adapter.isMultipleAdvertisementSupported();
                    int resultStep = stepCounter + 97;
                    stepState = resultStep % 128;
                    if (resultStep % 2 == 0) {
                        try {
                            int trap = ((Object[]) null).length;
                            return isMultipleAdvertisementSupported;
                        } catch (Throwable t) {
                            throw t;
                        }
                    }
                    return isMultipleAdvertisementSupported;
                }
            }
            throw new BluetoothDisabledException();
        }
        throw new BluetoothDisabledException();
    }

    /**
     * Queries KeyguardManager on every call rather than using the cached secureLock flag; a
     * missing manager counts as not secure.
     */
    public static boolean isKeyguardSecure(Context c) {
        int step = stepState + 91;
        stepCounter = step % 128;
        KeyguardManager keyguardManager;
        if (step % 2 != 0) {
            keyguardManager = (KeyguardManager) c.getSystemService(decryptString(null, null, 54, "").intern());
            if (keyguardManager == null) {
                return false;
            }
        } else {
            keyguardManager = (KeyguardManager) c.getSystemService(decryptString(null, null, 127, "").intern());
            int present;
            if (keyguardManager != null) {
                present = 37;
            } else {
                present = 69;
            }
            if (present != 37) {
                return false;
            }
        }
        int secure;
        if (keyguardManager.isKeyguardSecure()) {
            secure = 1;
        } else {
            secure = 0;
        }
        if (secure != 0) {
            int resultStep = stepState + 87;
            stepCounter = resultStep % 128;
            if (resultStep % 2 != 0) {
                return true;
            }
            return true;
        }
        return false;
    }

    private static void loadFlags(Context context) {
        if (!flagsLoaded) {
            // First element goes to wirelessReady, second to secureLock.
            Pair<Boolean, Boolean> status = DeviceStatusReader.readStatus(context);
            DeviceSupport.wirelessReady = status.first;
            DeviceSupport.secureLock = status.second;
            // Set only after both fields are assigned, so if readStatus throws the next call tries
            // again instead of returning stale defaults.
            flagsLoaded = true;
            int step = stepState + 81;
            stepCounter = step % 128;
            if (step % 2 != 0) {}
        }
        int step = stepState + 93;
        stepCounter = step % 128;
        int branch;
        if (step % 2 != 0) {
            branch = 7;
        } else {
            branch = 98;
        }
        if (branch != 7) {
            return;
        }
        try {
            int trap = 6 / 0;
            return;
        } catch (Throwable t) {
            throw t;
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        stepCounter = (stepState + 109) % 128;
        try {
            // Calling this twice, or for a receiver never passed to registerReceiver, returns
            // quietly instead of propagating the exception.
            AppContext.getInstance().getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // the receiver was not registered
        }
        int step = stepState + 105;
        stepCounter = step % 128;
        int branch;
        if (step % 2 != 0) {
            branch = 73;
        } else {
            branch = 24;
        }
        if (branch != 73) {
            return;
        }
        try {
            int trap = 76 / 0;
            return;
        } catch (Throwable t) {
            throw t;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked, so T is inferred as an unchecked type at the call site and
        // checked throwables pass without a throws clause; the RuntimeException return is never
        // produced and only lets callers write throw.
        throw (T) thrown;
    }
}
