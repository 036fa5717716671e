/*
 * Plays the application inside a Robolectric test, running named jobs one after another. Each job
 * prints its result, or the exception class with the file and line of its top stack frame, so one
 * failure never stops the later jobs. The jobs share one value: the QR payload that the second job
 * stores in payload[0]. The decoding, image, NFC and classification jobs reuse it, so they print
 * failures if that job did not fill it. The SDK start job must come first, because later jobs read
 * AppContext.getInstance().
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.util.Base64;

import com.gemalto.ddl.sdk.common.callbacks.NfcReaderEngagementCallback;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.InspectionCase;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.ddl.transport.AesCipher;
import util.ddl.transport.AppContext;
import util.ddl.transport.DdlServices;
import util.ddl.transport.DdlSessions;
import util.ddl.transport.DeviceSupport;
import util.ddl.transport.NfcEngagementReader;
import util.ddl.transport.ProviderSingleton;
import util.ddl.transport.AuthProviders;
import util.ddl.transport.CardSession;
import util.ddl.transport.HexCodec;
import util.ddl.transport.SodVerifierTest;
import util.ddl.transport.TlvEncoder2;
import util.ddl.transport.EncryptedPrefs;
import util.ddl.transport.PayloadDecoder;
import util.ddl.transport.QrPayloadBuilder;
import util.ddl.transport.SecureStoreFactory;

/**
 * Plays the app: starts the SDK from the application Context, then runs each job and prints what came back.
 * Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Lets each job be a lambda that may throw checked exceptions.
     */
    interface Job {
        Object run() throws Throwable;
    }

    /**
     * Catches Throwable, so Errors are reported too. The top frame is left out when the stack
     * trace is empty.
     */
    static void job(String name, Job job) {
        try {
            System.out.println(name + ": " + job.run());
        } catch (Throwable t) {
            StackTraceElement at = t.getStackTrace().length > 0 ? t.getStackTrace()[0] : null;
            System.out.println(name + ": stopped with " + t.getClass().getName() + (at == null ? "" : " at " + at.getFileName() + ":" + at.getLineNumber()));
        }
    }

    @Test
    public void run() {
        final Context context = RuntimeEnvironment.getApplication();
        job("SDK start", () -> {
            AppContext.initialize(context);
            return "started, context " + AppContext.getInstance().getContext().getPackageName();
        });
        // Asks for data groups 0x10 and 0x1F with empty connection parameters.
        final InspectionCase inspectionCase = new InspectionCase() {
            public String getName() { return "age check"; }
            public String getDocId() { return "doc-1"; }
            public int[] getDataGroups() { return new int[]{0x10, 0x1F}; }
            public String getConnectionParams() { return ""; }
        };
        // A one-element array, because lambdas can only read effectively final locals but may
        // write into an array slot.
        final String[] payload = new String[1];
        // Leading and trailing whitespace is trimmed before the payload is stored for the other
        // jobs.
        job("QR engagement payload", () -> payload[0] = QrPayloadBuilder.getInstance().buildPayload(inspectionCase, "0a0b0c", "ble").trim());
        job("QR payload decoded", () -> {
            // Flag 0 is Base64.DEFAULT. The decoded bytes are the payload that PayloadDecoder
            // reads.
            PayloadDecoder decoded = PayloadDecoder.fromBytes(Base64.decode(payload[0], 0));
            return decoded.getName() + " / " + decoded.getConnectionData() + " / " + decoded.getConnectionValue();
        });
        // The same case with data group 1 only. Its payload is printed and never stored.
        job("QR engagement payload, data group 1", () -> QrPayloadBuilder.getInstance().buildPayload(new InspectionCase() {
            public String getName() { return "age check"; }
            public String getDocId() { return "doc-1"; }
            public int[] getDataGroups() { return new int[]{1}; }
            public String getConnectionParams() { return ""; }
        }, "0a0b0c", "ble"));
        job("QR image", () -> {
            Bitmap bitmap = DeviceSupport.generateBitmap(payload[0], 300);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        });
        job("Encrypted preferences", () -> {
            // Opens preferences under the name "example" with a three-byte key. The value printed
            // after clear shows what getLong gives for a key that is gone.
            EncryptedPrefs prefs = EncryptedPrefs.open(context, "example", new byte[]{5, 6, 7});
            prefs.putLong("counter", 42L);
            Long back = prefs.getLong("counter");
            prefs.clear();
            return "stored 42, read " + back + ", after clear " + prefs.getLong("counter");
        });
        job("AES-CBC round trip", () -> {
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            // A matching round trip prints "licence".
            return new String(AesCipher.decryptAll(key, AesCipher.encryptAll(key, "licence".getBytes(), iv), iv));
        });
        job("NFC NDEF engagement", () -> {
            final byte[][] delivered = new byte[1][];
            // The Activity is built through Robolectric and set up before the reader gets it.
            NfcEngagementReader reader = new NfcEngagementReader(Robolectric.buildActivity(Activity.class).setup().get(),
                    new NfcReaderEngagementCallback() {
                        public void onProcessEngagement(byte[] engagement) { delivered[0] = engagement; }
                        public void onFailed(String reason) { }
                    });
            Bundle extras = new Bundle();
            // The record carries the text bytes of the stored Base64 payload. The reader decodes
            // that text, so the delivered bytes can be read back by PayloadDecoder.
            extras.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createMime("application/octet-stream", payload[0].getBytes())));
            extras.putInt("ndefmaxlength", 1024);
            extras.putInt("ndefcardstate", 1);
            extras.putInt("ndeftype", 2);
            // Hands the mock tag straight to the reader, so delivered[0] is read right after the
            // callbacks run.
            reader.onTagDiscovered(Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{extras}, 0L));
            // delivered[0] stays null when the reader reports onFailed instead.
            return "delivered " + (delivered[0] == null ? "nothing" : delivered[0].length + " bytes, case " + PayloadDecoder.fromBytes(delivered[0]).getName());
        });
        job("SOD signed here, checked against its CSCA, a wrong CSCA and a changed data group", () -> {
            // Calls a test method of another class directly. Any assertion failure inside it is
            // reported by job.
            new SodVerifierTest().signedSodPassesOnlyWithItsCscaAndItsDataGroups();
            return "accepted with its CSCA, refused with the wrong CSCA and with the changed group";
        });
        // Encodes a two-byte tag, 0x7F01, around the bytes of "DG1" and prints the result as hex.
        job("TLV encoding", () -> HexCodec.toHexString(new TlvEncoder2(0x7F01, "DG1".getBytes()).encode(TlvEncoder2.TagFormat.UNDEFINED)));
        job("Device: Bluetooth ready, secure lock", () -> DeviceSupport.isWirelessReady(context) + ", " + DeviceSupport.checkSecureLock(context));
        // "qr?" is meant to land in the "other" class.
        job("Payload kind (2 Base64, 1 hex, -1 other)", () -> DeviceSupport.classifyInput(payload[0]) + ", " + DeviceSupport.classifyInput("qr?"));
        job("Clear two buffers", () -> {
            byte[] first = {1, 2, 3, 4};
            byte[] second = {5, 6, 7, 8};
            DeviceSupport.clearBuffers(first, second);
            return "changed: " + !Arrays.equals(first, new byte[]{1, 2, 3, 4}) + ", " + !Arrays.equals(second, new byte[]{5, 6, 7, 8});
        });
        job("Card session write and read", () -> {
            CardSession session = ProviderSingleton.getInstance();
            // Writes one value under tag A, then reads the same key back.
            session.write(Collections.singletonMap(CardSession.DataTag.A.key(), new DdlByteArray(new byte[]{1, 2})));
            return session.read(CardSession.DataTag.A.key()).size() + " value read";
        });
        job("Authentication providers", () -> new AuthProviders().getProviders());
        job("HTTP request through the configuration", () -> AppContext.getInstance().getConfiguration());
        job("Request through DdlServices", () -> DdlServices.fetchClient());
        job("Session envelope (DdlSessions)", () -> {
            // The fresh 2048-bit RSA public key serves as the envelope recipient.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return DdlSessions.createEnvelope(DdlSessions.createContext(), generator.generateKeyPair().getPublic(), "/documents", "content".getBytes());
        });
        job("Secure store", () -> "opened " + SecureStoreFactory.openStore("example"));
    }
}
