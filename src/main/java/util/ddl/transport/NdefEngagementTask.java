/*
 * Reads the first record of an NDEF tag's cached message, drops a three-char or one-char prefix
 * from its text, Base64-decodes the rest and hands the bytes to the owning reader's callback. The
 * reader posts this task to the UI thread from onTagDiscovered. Both prefixes are built at runtime
 * by decryptString from slices of keyChars rather than held as literals.
 */
package util.ddl.transport;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

final class NdefEngagementTask implements Runnable {

    /**
     * Source for decryptString; each call copies params[1] chars starting at params[0], so offset
     * plus length must stay within these four.
     */
    private static char[] keyChars = new char[]{'9', 'w', 'F', ';'};
    private static int counter = 0;
    private static int phase = 1;

    // Decodes an obfuscated string from keyChars using the given parameters and bit pattern.
    private static String decryptString(boolean reverse, int params[], String bits) {
        try {
            int step = phase + 75;
            counter = step % 128;
            if (step % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            // With bits null the mixing pass is skipped and the copied chars go straight to
            // rotation.
            byte bitBytes[] = null;
            if (bits != null)
                bitBytes = bits.getBytes("ISO-8859-1");
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char chars[] = new char[length];
            System.arraycopy(keyChars, offset, chars, 0, length);
            if (bitBytes != null) {
                char mixed[] = new char[length];
                char previous = 0;
                // Each output char is twice its key char, plus one depending on the matching bits
                // byte, minus the previous output char, so every result depends on all the chars
                // before it.
                for (int i = 0; i < length; i++) {
                    int check = phase + 119;
                    counter = check % 128;
                    if (check % 2 != 0) {
                        if (bitBytes[i] == 0)
                            mixed[i] = (char) ((chars[i] << 1) + 1 - previous);
                        else
                            mixed[i] = (char) ((chars[i] << 1) - previous);
                    } else if (bitBytes[i] != 1)
                        mixed[i] = (char) ((chars[i] << 1) - previous);
                    else
                        mixed[i] = (char) ((chars[i] << 1) + 1 - previous);
                    previous = mixed[i];
                }
                chars = mixed;
            }
            // Moves the first rotation chars to the end: for length 3 and rotation 2, [a, b, c]
            // becomes [c, a, b].
            if (rotation > 0) {
                char copy[] = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            char result[];
            if (reverse) {
                result = new char[length];
                int i = 0;
                while (i < length) {
                    int check = counter + 111;
                    phase = check % 128;
                    if (check % 2 == 0) {
                        result[i] = chars[(length >>> i) / 1];
                        i += 20;
                    } else {
                        result[i] = chars[length - i - 1];
                        i++;
                    }
                }
            } else {
                result = chars;
            }
            // Subtracts shift, which is params[2], from every char; a zero or negative shift
            // leaves the chars as they are.
            if (shift > 0) {
                counter = (phase + 109) % 128;
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            throw rethrowUnchecked(e);
        }
    }

    private NfcEngagementReader owner;
    private Ndef ndef;

    NdefEngagementTask(NfcEngagementReader reader, Ndef ndef) {
        owner = reader;
        this.ndef = ndef;
    }

    @Override
    public final void run() {
        int step = counter + 27;
        phase = step % 128;
        // Uses the message cached when the tag was found, so no tag I/O happens here; a blank tag
        // has none.
        NdefMessage message = ndef.getCachedNdefMessage();
        NdefRecord records[] = message == null ? new NdefRecord[0] : message.getRecords();
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        // A missing or empty message returns without calling the callback.
        if (records.length <= 0)
            return;
        // Decodes the payload bytes with the platform default charset.
        String payload = new String(records[0].getPayload());
        String encoded;
        // The three-char prefix is tested first; a payload with neither prefix is decoded whole.
        if (payload.startsWith(decryptString(false, new int[]{0, 3, 14, 2}, "\001\001\0").intern())) {
            phase = (counter + 83) % 128;
            encoded = payload.substring(3);
        } else if (payload.startsWith(decryptString(false, new int[]{3, 1, 117, 1}, "\001").intern()))
            encoded = payload.substring(1);
        else
            encoded = payload;
        // Malformed input is reported through onFailed.
        byte decoded[];
        try {
            decoded = Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException malformed) {
            NfcEngagementReader.callbackOf(owner).onFailed(malformed.getMessage());
            return;
        }
        // An empty encoded string decodes to an empty array, which is still delivered.
        NfcEngagementReader.callbackOf(owner).onProcessEngagement(decoded);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable escape unchanged; the RuntimeException
        // return type only lets callers write throw so the compiler treats the path as ended.
        throw (T) thrown;
    }
}
