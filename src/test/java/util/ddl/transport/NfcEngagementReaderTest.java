/*
 * Feeds the NFC reader a mock NDEF tag and records which callback fires. read builds a fresh
 * Activity and reader, wraps the message in NDEF tag extras, and calls onTagDiscovered directly.
 * It returns the delivered bytes or the failure reason. A record of Base64 text yields the decoded
 * bytes. Invalid Base64 yields the reason "bad base-64". A null message leaves the result null.
 */
package util.ddl.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;

import com.gemalto.ddl.sdk.common.callbacks.NfcReaderEngagementCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcEngagementReaderTest {

    @Test
    public void ndefTagDeliversItsPayload() {
        byte[] engagement = {0x6E, 0x03, 0x02, 0x01, 0x01};
        // The record holds the Base64 text, and the reader is expected to deliver the original
        // five bytes.
        assertArrayEquals(engagement, (byte[]) read(new NdefMessage(
                NdefRecord.createMime("application/octet-stream", Base64.encode(engagement, Base64.NO_WRAP)))));
    }

    @Test
    public void blankOrMalformedNdefTagDoesNotCrash() {
        // With no message, result[0] keeps its initial null.
        assertNull(read(null));
        assertEquals("bad base-64", read(new NdefMessage(
                NdefRecord.createMime("application/octet-stream", "not=base64".getBytes()))));
    }

    // Presents an NDEF tag holding the message and returns the payload delivered or the reason failed.
    private static Object read(NdefMessage message) {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final local.
        final Object[] result = new Object[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcEngagementReader reader = new NfcEngagementReader(activity, new NfcReaderEngagementCallback() {
            public void onProcessEngagement(byte[] payload) { result[0] = payload; }
            public void onFailed(String reason) { result[0] = reason; }
        });
        Bundle extras = new Bundle();
        extras.putParcelable("ndefmsg", message);
        extras.putInt("ndefmaxlength", 1024);
        extras.putInt("ndefcardstate", 1);
        extras.putInt("ndeftype", 2);
        // The callbacks must run before onTagDiscovered returns, or result[0] would still be empty
        // when read.
        reader.onTagDiscovered(Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{extras}, 0L));
        return result[0];
    }
}
