/*
 * Puts an Activity's default NFC adapter into reader mode for NFC-A tags and turns each discovered
 * tag into at most one callback outcome. A tag listing Ndef goes to NdefEngagementTask; otherwise
 * an IsoDep tag is opened with IsoDepTransceiver and a Handshaker fetches its payload. Outcomes
 * are posted to the UI thread as tasks that reach the callback through callbackOf. A first
 * startEngagement without initAdapter only initialises, so reader mode starts on the next call,
 * and stopEngagement ends it.
 */
package util.ddl.transport;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;

import com.gemalto.ddl.sdk.common.callbacks.NfcReaderEngagementCallback;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;

import java.io.IOException;
import java.util.Arrays;

public class NfcEngagementReader implements NfcAdapter.ReaderCallback {

    private static long xorKey = 0L;
    private static char[] scrambledChars;
    private static final byte[] keyBytes = new byte[]{75, 103, -114, -107, 5, 22, -32, 31, 21, 7, -11, 13, 5};

    private static int lastSeed = 0;
    static int counter = 0;
    static int phase = 1;

    /**
     * Fills scrambledChars and xorKey together; decodeChars needs both, so this runs in the static
     * initializer before any call.
     */
    static void initScrambledChars() {
        scrambledChars = new char[]{'N', '\u6bc2', (char) -10421, '\u42ac', (char) -20871, '\u19e7', (char) -31432,
                (char) -3854, '\u5c4f', (char) -14384, '\u3308', (char) -24865, '\u0a45', '\u75c4', (char) -7864,
                '\u4cd3', (char) -18382, '\u23b0', (char) -28883, (char) -1368, '\u6670', (char) -11845, '\u3d36',
                (char) -22276, '\u1414', '\u7f8c', (char) -5375, '\u569f', (char) -15792, '\u2d90', (char) -26339,
                '\u048a', '\u70e9', (char) -9113, '\u47ed', (char) -19678, 'E', '\u6bf6', (char) -10374, '\u42e3',
                (char) -20894, '\u19b4', (char) -31377, (char) -3851, '\u5c54', (char) -14388, '\u3308',
                (char) -24862, '\u0a76', '\u75f7', (char) -7912, '\u4ce8', (char) -18399, '\u23a3', 'C', '\u6beb',
                (char) -10371, '\u42e0', (char) -20876, '\u19b4', (char) -31370, (char) -3853, '\u5c54',
                (char) -14460, '\u3358', (char) -24866, '\u0a5f', '\u75d7', (char) -7843, '\u4ccf', (char) -18381,
                '\u23e4', (char) -28922, (char) -1398, '\u6613', (char) -11788, '\u3d3d', (char) -22350, '\u1407',
                '\u7f85', (char) -5361, '\u5689', (char) -15843, '\u2d91', (char) -26346, '\u0488', '\u70ba',
                (char) -9180};
        xorKey = -1930442626597819516L;
    }

    static {
        initScrambledChars();
        lastSeed = 211;
        counter = (phase + 1) % 128;
    }

    // Decodes an obfuscated string from keyBytes.
    private static String decodeString(short lengthCode, short offsetCode, short valueCode) {
        int step = counter + 11;
        phase = step % 128;
        int length;
        int value;
        int index;
        int position;
        int last;
        if (step % 2 != 0) {
            // For lengthCode, offsetCode and valueCode all zero, length is 10, the first byte is
            // 103 and the next nine bytes read keyBytes[4] through keyBytes[12], the array's last
            // element.
            length = lengthCode * 2 + 10;
            value = 103 - valueCode * 3;
            index = offsetCode * 2 + 4;
            position = 0;
            last = length - 1;
        } else {
            length = (5 << lengthCode) + 49;
            value = 14 >> (valueCode + 5);
            index = offsetCode + 4 + 59;
            position = 1;
            last = length + 122;
        }
        byte[] key = keyBytes;
        byte[] decoded = new byte[length];
        if (key == null) {
            int check = phase + 67;
            counter = check % 128;
            if (check % 2 != 0) {
                throw new NullPointerException();
            }
            value = value + last - 7;
            index++;
        }
        // Each byte is the previous one plus keyBytes[index] minus 7, wrapped to a byte; the loop
        // stops after writing position last, and the hibyte constructor with 0 gives each byte's
        // unsigned value as a char.
        while (true) {
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            position++;
            value = value + key[index] - 7;
            index++;
        }
    }

    // Decodes an obfuscated string from scrambledChars.
    private static String decodeChars(int offset, char mask, int length) {
        counter = (phase + 89) % 128;
        char decoded[] = new char[length];
        for (int i = 0; i < decoded.length; i++) {
            phase = (counter + 95) % 128;
            // The long product i * xorKey wraps on overflow and only its low 16 bits survive the
            // cast. The three callers take consecutive slices 0 to 35, 36 to 53 and 54 to 87,
            // covering all 88 stored chars.
            decoded[i] = (char) ((scrambledChars[offset + i] ^ i * xorKey) ^ mask);
        }
        int check = phase + 97;
        counter = check % 128;
        if (check % 2 != 0) {
            throw new NullPointerException();
        }
        return new String(decoded);
    }

    /**
     * Package-private so the tasks, which run later on the UI thread, can reach it through
     * callbackOf.
     */
    final NfcReaderEngagementCallback callback;
    /**
     * Set only once an adapter is found, so startEngagement keeps retrying initAdapter on a device
     * without NFC.
     */
    private boolean readerReady = false;
    private NfcAdapter adapter;
    private final Activity activity;

    public NfcEngagementReader(Activity activity, NfcReaderEngagementCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    static NfcReaderEngagementCallback callbackOf(NfcEngagementReader reader) {
        int step = counter + 27;
        phase = step % 128;
        NfcReaderEngagementCallback result = reader.callback;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        phase = (counter + 33) % 128;
        return result;
    }

    public void initAdapter() throws GeneralException {
        counter = (phase + 7) % 128;
        // getDefaultAdapter returns null when the device has no NFC hardware; then readerReady
        // stays false and a GeneralException is thrown.
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
        if (this.adapter != null) {
            this.readerReady = true;
            phase = (counter + 77) % 128;
            if (phase % 2 == 1)
                return;
            else
                throw new NullPointerException();
        }
        throw new GeneralException(decodeChars(0, '\0', 36).intern());
    }

    public void startEngagement() throws GeneralException {
        phase = (counter + 37) % 128;
        // If initAdapter has not yet succeeded, this call only initialises and returns; reader
        // mode is enabled on the next call, and an init failure propagates as GeneralException.
        if (!this.readerReady) {
            this.initAdapter();
            return;
        }
        if (this.adapter != null) {
            // Reader mode limits polling to NFC-A, silences the system tag sound and delivers tags
            // to onTagDiscovered on a background thread, not the UI thread.
            this.adapter.enableReaderMode(this.activity, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
            counter = (phase + 121) % 128;
            return;
        }
    }

    public void stopEngagement() {
        counter = (phase + 89) % 128;
        if (this.adapter == null) {
            return;
        }
        counter = (phase + 67) % 128;
        this.adapter.disableReaderMode(this.activity);
        counter = (phase + 89) % 128;
    }

    public void onTagDiscovered(Tag tag) {
        counter = (phase + 85) % 128;
        // Ndef is checked first, so a tag listing both Ndef and IsoDep never reaches the handshake
        // path.
        if (Arrays.asList(tag.getTechList()).contains(Ndef.class.getName())) {
            final Ndef ndef = Ndef.get(tag);
            // Posted to the UI thread because this callback runs on the reader-mode thread; the
            // task reads only the cached message.
            activity.runOnUiThread(new NdefEngagementTask(NfcEngagementReader.this, ndef));
            return;
        }
        // A tag with neither technology produces no callback at all.
        if (Arrays.asList(tag.getTechList()).contains(IsoDep.class.getName())) {
            IsoDepTransceiver isoDepTransceiver;
            try {
                isoDepTransceiver = new IsoDepTransceiver(IsoDep.get(tag));
            } catch (IOException connectError) {
                String exceptionDescription;
                try {
                    // Looks up a no-argument Throwable method whose name comes from decodeString
                    // and invokes it on the connect error, taking the String it returns as the
                    // failure description.
                    exceptionDescription = (String) Throwable.class.getMethod(decodeString((byte) '\0', (byte) 0, (byte) 0), new Class[0]).invoke(connectError, new Object[0]);
                } catch (Throwable invokeError) {
                    // A failure inside the invoked method arrives wrapped, so its cause is
                    // rethrown when present; this escapes onTagDiscovered without posting any
                    // failure.
                    Throwable cause = invokeError.getCause();
                    throw rethrowUnchecked(cause == null ? invokeError : cause);
                }
                activity.runOnUiThread(new EngagementFailureTask(NfcEngagementReader.this, exceptionDescription));
                Logger.warnErrorLog(getClass().getSimpleName(), decodeChars(36, '\0', 18).intern(), connectError);
                return;
            }
            phase = (counter + 47) % 128;
            // The handshake runs here on the reader-mode thread, so blocking tag I/O stays off the
            // UI thread and only the result is posted.
            try {
                // A handshake IOException reaches the callback through onFailed, then is logged.
                byte[] payload = (new Handshaker(isoDepTransceiver)).fetchPayload();
                activity.runOnUiThread(new EngagementDeliveryTask(NfcEngagementReader.this, payload));
            } catch (IOException exception) {
                activity.runOnUiThread(new EngagementFailureTask(NfcEngagementReader.this, exception.getMessage()));
                Logger.warnErrorLog(getClass().getSimpleName(), decodeChars(54, '\0', 34).intern(), exception);
                return;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
