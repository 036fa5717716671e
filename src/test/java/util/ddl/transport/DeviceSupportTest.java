/*
 * Exercises DeviceSupport under Robolectric. It checks the Bluetooth and secure-lock checks
 * against shadowed device state. It checks input classification with a real QR payload, its hex
 * form and plain text. It checks that a registered receiver counts one broadcast and ignores the
 * next once unregistered. It checks that clearBuffers overwrites a buffer and accepts a null one.
 */
package util.ddl.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {

    @Test
    public void readsBluetoothAndSecureLockFromTheDevice() {
        Application context = RuntimeEnvironment.getApplication();
        // Declares Bluetooth LE and enables the adapter, so isWirelessReady has both conditions
        // met.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(DeviceSupport.isWirelessReady(context));
        assertTrue(DeviceSupport.checkSecureLock(context));
    }

    @Test
    public void classifiesBase64AndHexPayloads() throws Exception {
        String payload = QrPayloadBuilder.getInstance().buildPayload(QrEngagementTest.inspectionCase("age check", 0x10), "0a0b", "ble");
        // The hex string encodes the same bytes as the Base64 payload, so the two classes differ
        // only in their text form.
        String hex = HexCodec.toHexString(android.util.Base64.decode(payload, 0));
        assertEquals(2, DeviceSupport.classifyInput(payload));
        assertEquals(1, DeviceSupport.classifyInput(hex));
        assertEquals(-1, DeviceSupport.classifyInput("not a payload"));
    }

    @Test
    public void receiverGetsBroadcastsUntilUnregistered() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The receiver calls take no Context, so the application is set in AppContext first.
        AppContext.initialize(context);
        final AtomicInteger received = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.incrementAndGet();
            }
        };
        DeviceSupport.registerReceiver(receiver, "ddl.TEST");
        context.sendBroadcast(new Intent("ddl.TEST"));
        // Runs the queued main-looper work, so the broadcast is delivered before the next step.
        ShadowLooper.idleMainLooper();
        DeviceSupport.unregisterReceiver(receiver);
        context.sendBroadcast(new Intent("ddl.TEST"));
        ShadowLooper.idleMainLooper();
        // Exactly one: the first broadcast is counted, and the one sent after unregistering is
        // not.
        assertEquals(1, received.get());
    }

    @Test
    public void clearBuffersOverwritesEachBufferAndSkipsNull() {
        byte[] buffer = new byte[32];
        // The buffer starts all zero, so any change shows that clearBuffers wrote other values.
        // The null second argument must not throw.
        DeviceSupport.clearBuffers(buffer, null);
        assertFalse(Arrays.equals(new byte[32], buffer));
    }
}
