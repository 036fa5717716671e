/*
 * Checks two engagement paths under Robolectric. In the first, QrPayloadBuilder builds a payload
 * from an inspection case, and PayloadDecoder reads it back field by field after Base64 decoding.
 * In the second, ZXing decodes a bitmap from DeviceSupport.generateBitmap back to its input text.
 */
package util.ddl.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gemalto.ddl.sdk.driver.data.InspectionCase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrEngagementTest {

    /**
     * Builds a minimal InspectionCase with a fixed doc id and empty connection params, so only the
     * name and the data groups vary between tests.
     */
    static InspectionCase inspectionCase(final String name, final int... dataGroups) {
        return new InspectionCase() {
            public String getName() { return name; }
            public String getDocId() { return "doc"; }
            public int[] getDataGroups() { return dataGroups; }
            public String getConnectionParams() { return ""; }
        };
    }

    @Test
    public void payloadReadsBackWithPayloadDecoder() throws Exception {
        String payload = QrPayloadBuilder.getInstance().buildPayload(inspectionCase("age check", 0x10, 0x1F), "0a0b0c", "ble");
        PayloadDecoder decoded = PayloadDecoder.fromBytes(Base64.decode(payload, 0));
        assertEquals("age check", decoded.getName());
        // Lower-cased before comparing, so the decoder may return the hex connection data in
        // either case.
        assertEquals("0a0b0c", decoded.getConnectionData().toLowerCase());
        assertEquals("ble", decoded.getConnectionValue());
        // A two-byte input holding tag 0x30 with zero length must make parse return null rather
        // than throw.
        assertNull(PayloadDecoder.parse(new byte[]{0x30, 0x00}));
    }

    @Test
    public void qrBitmapDecodesToItsContent() throws Exception {
        Bitmap bitmap = DeviceSupport.generateBitmap("engagement-payload", 200);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("engagement-payload", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
