package util.ddl.transport;

import static org.junit.Assert.assertArrayEquals;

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
        final byte[][] delivered = new byte[1][];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcEngagementReader reader = new NfcEngagementReader(activity, new NfcReaderEngagementCallback() {
            public void onProcessEngagement(byte[] payload) { delivered[0] = payload; }
            public void onFailed(String reason) { }
        });
        byte[] engagement = {0x6E, 0x03, 0x02, 0x01, 0x01};
        NdefRecord record = NdefRecord.createMime("application/octet-stream", Base64.encode(engagement, Base64.NO_WRAP));
        Bundle extras = new Bundle();
        extras.putParcelable("ndefmsg", new NdefMessage(record));
        extras.putInt("ndefmaxlength", 1024);
        extras.putInt("ndefcardstate", 1);
        extras.putInt("ndeftype", 2);
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{extras}, 0L);
        reader.onTagDiscovered(tag);
        assertArrayEquals(engagement, delivered[0]);
    }
}
