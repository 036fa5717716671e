/*
 * Builds key bytes for KeyBytesSource from device identity: the telephony device ID, when one is
 * returned, followed by a secure-settings string, encoded to bytes. A lazily created shared
 * instance captures the application context once, and keyBytes reads the identifiers again on
 * every call. The names of the permission, system service and setting it uses come from
 * decodeString, which builds strings from the static char table.
 */
package util.secure.store;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import util.ddl.transport.AppContextHolder;
import util.ddl.transport.KeyBytesSource;

public final class DeviceKeySource implements KeyBytesSource {

    private Context context;

    private static char[] charTable = {};

    private static int stepCounter = 1;
    private static int stepOffset = 0;
    /**
     * Throws any Throwable, checked or not, without wrapping it; the RuntimeException return type
     * lets callers write "throw rethrow(th)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    // Rebuilds a string from a slice of the char table
    private static String decodeString(boolean reverse, int[] offsets, String text) {
        try {
            int seed = stepOffset + 33;
            stepCounter = seed % 128;
            if (seed % 2 == 0) {
                throw new NullPointerException();
            }
            byte[] bytes = text != null ? text.getBytes("") : null;
            // offsets holds the start in charTable, the length, a value subtracted from every
            // char, and a rotation amount, in that order.
            int start = offsets[0];
            int length = offsets[1];
            int diff = offsets[2];
            int shift = offsets[3];
            char[] decoded = new char[length];
            System.arraycopy(charTable, start, decoded, 0, length);
            if (bytes != null) {
                int old = stepCounter + 111;
                stepOffset = (old % 128);
                char[] chars = new char[length];
                char last = 0;
                // When text is given, each output char is twice the table char, plus one where the
                // matching byte is 1, minus the previous output char, so each result depends on
                // all earlier ones.
                for (int i = old % 2 != 0 ? 1 : 0; i < length; i++) {
                    int step = stepCounter + 21;
                    stepOffset = step % 128;
                    if (step % 2 != 0) {
                        if (bytes[i] == 1) {
                            chars[i] = (char) ((decoded[i] << 1) + 1 - last);
                        } else {
                            chars[i] = (char) ((decoded[i] << 1) - last);
                        }
                    } else if (bytes[i] != 1) {
                        chars[i] = (char) ((decoded[i] << 1) - last);
                    } else {
                        chars[i] = (char) ((decoded[i] << 1) + 1 - last);
                    }
                    last = chars[i];
                }
                decoded = chars;
            }
            if (shift > 0) {
                stepCounter = ((stepOffset + 81) % 128);
                char[] swapped = new char[length];
                System.arraycopy(decoded, 0, swapped, 0, swapped.length);
                // Rotates left by shift, for example "abcde" with shift 2 becomes "cdeab".
                System.arraycopy(swapped, 0, decoded, length - shift, shift);
                System.arraycopy(swapped, shift, decoded, 0, length - shift);
            }
            char[] result = decoded;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = decoded[(length - 1) - i];
                }
            }
            // When reverse is false, result is the same array as decoded and is changed in place;
            // with a value of 1, 'b' becomes 'a'.
            if (diff > 0) {
                stepOffset = ((stepCounter + 15) % 128);
                for (int i2 = 0; i2 < length; i2++) {
                    result[i2] = (char) (result[i2] - offsets[2]);
                }
            }
            return new String(result);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static DeviceKeySource instance = null;
    public static DeviceKeySource getInstance() {
        DeviceKeySource source;
        // The class lock makes concurrent first callers share one instance.
        synchronized (DeviceKeySource.class) {
            stepCounter = ((stepOffset + 73) % 128);
            if (instance == null) {
                instance = new DeviceKeySource();
            }
            source = instance;
            stepOffset = ((stepCounter + 103) % 128);
        }
        return source;
    }

    private DeviceKeySource() {
        // The context is read once here and reused by every keyBytes call.
        this.context = AppContextHolder.getInstance().getContext();
    }

    @Override
    public final byte[] keyBytes() {
        byte[] result;
        // Evaluates to 17 only on API 23 or later, so the runtime permission check runs only
        // there; on API 22 the value is 28 and the check is skipped.
        if (!((Build.VERSION.SDK_INT < 23 ? (char) 28 : 17) != 17)) {
            stepCounter = ((stepOffset + 107) % 128);
            // A result other than 0 (PERMISSION_GRANTED) stops the method with a SecurityException
            // before any identifier is read.
            if (ContextCompat.checkSelfPermission(this.context, decodeString(true, new int[]{}, "").intern()) != 0) {
                throw new SecurityException(decodeString(true, new int[]{}, "").intern());
            }
        }
        String imei = ((TelephonyManager) this.context.getSystemService(decodeString(true, new int[]{}, "").intern())).getDeviceId();
        String deviceId = "";
        // A null device ID leaves deviceId empty, so the key then rests on the settings value
        // alone.
        if (imei != null) {
            deviceId = imei;
        } else {
            stepCounter = ((stepOffset + 35) % 128);
            if (stepCounter % 2 == 0) {
                try {
                    Object[] test = null;
                    boolean nullTest = test.length == 30;
                }catch(Throwable th){
                    throw th;
                }
            }else{
                stepCounter = ((stepOffset + 1) % 128);
            }
        }
        String aid = Settings.Secure.getString(this.context.getContentResolver(), decodeString(false, new int[]{}, "").intern());
        StringBuilder sid = new StringBuilder();
        sid.append(deviceId);
        // A null settings value is appended as the text "null".
        sid.append(aid);
        // Uses the platform default charset, so the same identifiers can give different bytes
        // under another default.
        byte[] buf = sid.toString().getBytes();
        result = new byte[buf.length];

        // An empty identifier string yields an empty array rather than null.
        if(buf.length>0){
            System.arraycopy(buf, 0, result, 0, buf.length);
        }

        stepOffset = ((stepCounter + 39) % 128);

        return result;
    }
}
