package util.ddl.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {

    @Test
    public void readsBluetoothAndSecureLockFromTheDevice() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(DeviceSupport.isWirelessReady(context));
        assertTrue(DeviceSupport.checkSecureLock(context));
    }
}
