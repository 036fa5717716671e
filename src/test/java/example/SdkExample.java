package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.gemalto.ddl.sdk.driver.data.InspectionCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.ddl.transport.AesCipher;
import util.ddl.transport.AppContextHolder;
import util.ddl.transport.EncryptedPrefs;
import util.ddl.transport.PayloadDecoder;
import util.ddl.transport.QrCodeGenerator;
import util.ddl.transport.QrPayloadBuilder;
import util.ddl.transport.SecureStoreFactory;

/**
 * Plays the app: starts the SDK from the application Context, then runs each job and prints what came back.
 * Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    interface Job {
        Object run() throws Throwable;
    }

    static void job(String name, Job job) {
        try {
            System.out.println(name + ": " + job.run());
        } catch (Throwable t) {
            System.out.println(name + ": stopped with " + t);
        }
    }

    @Test
    public void run() {
        final Context context = RuntimeEnvironment.getApplication();
        job("SDK start", () -> {
            AppContextHolder.initialize(context);
            return "started";
        });
        final InspectionCase inspectionCase = new InspectionCase() {
            public String getName() { return "age check"; }
            public String getDocId() { return "doc-1"; }
            public int[] getDataGroups() { return new int[]{0x10, 0x1F}; }
            public String getConnectionParams() { return ""; }
        };
        final String[] payload = new String[1];
        job("QR engagement payload", () -> payload[0] = QrPayloadBuilder.getInstance().buildPayload(inspectionCase, "0a0b0c", "ble").trim());
        job("QR payload decoded", () -> {
            PayloadDecoder decoded = PayloadDecoder.fromBytes(Base64.decode(payload[0], 0));
            return decoded.getFirstField() + " / " + decoded.getSecondField() + " / " + decoded.getThirdField();
        });
        job("QR engagement payload, data group 1", () -> QrPayloadBuilder.getInstance().buildPayload(new InspectionCase() {
            public String getName() { return "age check"; }
            public String getDocId() { return "doc-1"; }
            public int[] getDataGroups() { return new int[]{1}; }
            public String getConnectionParams() { return ""; }
        }, "0a0b0c", "ble"));
        job("QR image", () -> {
            Bitmap bitmap = new QrCodeGenerator(payload[0]).toQrBitmap(300);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        });
        job("Encrypted preferences", () -> {
            EncryptedPrefs prefs = EncryptedPrefs.open(context, "example", new byte[]{5, 6, 7});
            prefs.putLong("counter", 42L);
            Long back = prefs.getLong("counter");
            prefs.clear();
            return "stored 42, read " + back + ", after clear " + prefs.getLong("counter");
        });
        job("AES-CBC round trip", () -> {
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            return new String(AesCipher.decryptAll(key, AesCipher.encryptAll(key, "licence".getBytes(), iv), iv));
        });
        job("Secure store", () -> "opened " + SecureStoreFactory.openStore("example"));
    }
}
