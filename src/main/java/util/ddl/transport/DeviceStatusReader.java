/*
 * Reports two flags from system services. The first says whether the device has Bluetooth LE with
 * an enabled adapter, and the second whether a secure lock screen is set.
 */
package util.ddl.transport;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

// Reads the device state DeviceSupport caches: Bluetooth LE ready, and a secure lock screen.
class DeviceStatusReader {

    static Pair<Boolean, Boolean> readStatus(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or adapter counts as not ready rather than throwing.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        boolean bleReady = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && adapter != null && adapter.isEnabled();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as no secure lock.
        boolean secureLock = keyguard != null && keyguard.isKeyguardSecure();
        return new Pair<>(bleReady, secureLock);
    }
}
