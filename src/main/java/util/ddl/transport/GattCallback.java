/*
 * Turns Bluetooth LE GATT events for one device into state changes on the owning BleGattManager,
 * logging each event with text decoded from the class's static tables. A connect event runs an
 * identity check against the manager's current device, then posts MTU negotiation and service
 * discovery to the manager's worker. Service discovery, also on the worker, binds the
 * characteristic and descriptor, turns on notifications, records the device and reports 0 to the
 * connection callback. Notifications feed the manager's responseQueue, write callbacks release its
 * gate, and a disconnect of the recorded device resets the manager and reports -1. Every handler
 * reads or writes the manager's fields directly.
 */
package util.ddl.transport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.IOException;
import java.util.Locale;

final class GattCallback extends BluetoothGattCallback {
    private static final byte[] cipherBytes;

    private static char[] cipherChars;

    private static long cipherKey;

    // Obfuscation state counters.
    private static int stateHold = 0;
    private static int stateIndex = 1;
    private static int mixState = 213;

    static {
        // initStatics runs before cipherBytes is assigned, so cipherChars and cipherKey are ready
        // first.
        GattCallback.initStatics();

        cipherBytes = new byte[] {};
        stateHold = (stateIndex + 69) % 128;
    }

    static void initStatics() {
        cipherChars = new char[] {};
        cipherKey = 8194834043604167448L;
    }

    // Decodes a string from the byte table, each output byte derived from the previous one.
    private static String decodeBytes(int offset, int seed, byte lengthKey) {
        stateIndex = (stateHold + 3) % 128;
        int position = 17 - offset;
        int current = 116 - seed * 3;
        byte[] data = cipherBytes;
        byte[] out = new byte[9 - lengthKey];
        int count = out.length - 1;
        int posIndex = 0;
        int step = count;
        boolean toggle = data == null;
        while (true) {
            if (toggle) {
                current = current + step - 6;
                stateIndex = (stateHold + 1) % 128;
                position++;
                toggle = false;
                continue;
            }
            out[posIndex] = (byte) current;
            if (posIndex == count) {
                // This String constructor takes a high byte of 0, so each char is the byte's
                // unsigned value, 0 to 255.
                return new String(out, 0);
            }
            step = data[position];
            posIndex++;
            toggle = true;
        }
    }

    /**
     * Reads count chars from cipherChars starting at offset, so offset + count must stay within
     * the table.
     */
    private static String decodeChars(int offset, int count, char xorKey) {
        stateHold = (stateIndex + 37) % 128;
        char[] out = new char[count];
        for (int i = 0; i < count; i++) {
            // i * cipherKey is a long; the XOR is done in long and the cast keeps only its low 16
            // bits.
            out[i] = (char) (cipherChars[offset + i] ^ i * cipherKey ^ xorKey);
            stateIndex = (stateHold + 79) % 128;
        }
        return new String(out);
    }

    /**
     * Set at construction. It is compared with the manager's current device to tell whether an
     * event belongs to the active session.
     */
    final BluetoothDevice device;
    final BleGattManager client;

    GattCallback(BleGattManager client, BluetoothDevice device) {
        this.client = client;
        this.device = device;
    }

    /**
     * Incoming notifications: the value is logged as hex and appended to responseQueue for the
     * manager to consume.
     */
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        String tag = BleGattManager.logTag;
        StringBuilder builder = new StringBuilder(decodeChars(0, 23, '\uaca2').intern());
        builder.append(HexCodec.toHexString(value));
        stateIndex = (stateHold + 103) % 128;
        String message;
        // Calls a no-argument method whose name is stored encoded.
        try {
            byte nameKey = (byte) (cipherBytes[17] - 1);
            message = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                    .invoke(builder, (Object[]) null);
        } catch (Throwable e) {
            // Reflective calls wrap the called method's own exception, so its cause is rethrown
            // when present; otherwise the lookup or access failure itself propagates.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        Logger.warnLog(tag, message);
        // The array from getValue is queued as returned, after logging, so a failure in the
        // logging steps means the value is not queued.
        this.client.responseQueue.add(value);
        stateIndex = (stateHold + 115) % 128;
    }

    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The gate is released before any logging, so an exception while building the log text
        // cannot leave it held.
        this.client.gate.release();
        String tag = BleGattManager.logTag;
        StringBuilder builder = new StringBuilder(decodeChars(284, 30, '\u35dc').intern());
        boolean success = false;
        // Only GATT_SUCCESS counts as success; the log shows true or false, not the raw status
        // code.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            stateHold = (stateIndex + 51) % 128;
            success = true;
        }
        builder.append(success);
        String message;
        try {
            byte nameKey = (byte) (cipherBytes[17] - 1);
            message = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                    .invoke(builder, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        Logger.warnLog(tag, message);
        String valueTag = BleGattManager.logTag;
        StringBuilder valueBuilder = new StringBuilder(decodeChars(314, 23, '\0').intern());
        // The logged value is whatever the characteristic holds when this callback runs.
        valueBuilder.append(HexCodec.toHexString(characteristic.getValue()));
        stateIndex = (stateHold + 95) % 128;
        String valueMessage;
        try {
            byte nameKey = (byte) (cipherBytes[17] - 1);
            valueMessage = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                    .invoke(valueBuilder, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        Logger.warnLog(valueTag, valueMessage);
    }

    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Logger.warnLog(BleGattManager.logTag, decodeChars(23, 25, '\0').intern());
        // For a connect event, the manager's current device is compared with this callback's
        // device by a reflected one-argument call. A mismatch means another session is active, so
        // this link is dropped. When the manager has no device yet, the check is skipped.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (this.client.device != null) {
                BluetoothDevice current = this.client.device;
                BluetoothDevice target = this.device;
                stateIndex = (stateHold + 65) % 128;
                boolean same;
                try {
                    byte nameKey = (byte) -cipherBytes[6];
                    same = (Boolean) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[7]), Object.class)
                            .invoke(current, target);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(e);
                }
                if (!same) {
                    Logger.traceLog(BleGattManager.logTag, String.format(Locale.US, decodeChars(48, 78, '\u31f1').intern(), new Object[] { (this.device != null) ? this.device.getAddress() : null, this.client.device.getAddress() }));
                    gatt.disconnect();
                    stateHold = (stateIndex + 121) % 128;
                    return;
                }
            }
            Logger.warnLog(BleGattManager.logTag, decodeChars(126, 46, '\udecb').intern());
            // MTU negotiation and service discovery run on the manager's worker rather than the
            // callback thread, and negotiateMtu is called before discoverServices.
            this.client.worker.post(new Runnable() {
                        private static int stateIndex = 1;
                        private static int stateHold;

                        public final void run() {
                            stateIndex = (stateHold + 89) % 128;
                            GattCallback.this.client.negotiateMtu();
                            gatt.discoverServices();
                            stateIndex = (stateHold + 103) % 128;
                        }
                    });
            return;
        }
        // A disconnect only matters while the manager has a device. A null device means no session
        // was bound, so nothing is reset.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            stateHold = (stateIndex + 55) % 128;
            if (this.client.device == null) {
                return;
            }
            BluetoothDevice current = this.client.device;
            BluetoothDevice target = this.device;
            boolean same;
            try {
                byte nameKey = (byte) -cipherBytes[6];
                same = (Boolean) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[7]), Object.class)
                        .invoke(current, target);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            // Only a disconnect of the bound device tears the session down. One from another
            // device is just logged.
            if (same) {
                Logger.warnLog(BleGattManager.logTag, decodeChars(172, 19, '\uf358').intern());
                // 20 is the default ATT MTU of 23 minus the 3-byte header, matching the mtu - 3
                // rule in onMtuChanged.
                this.client.mtu = 20;
                this.client.device = null;
                this.client.characteristic = null;
                this.client.descriptor = null;
                // Pending responses are cleared before the callback hears -1 and before the GATT
                // is closed, so no stale data outlives the session.
                this.client.responseQueue.clear();
                if (this.client.connectionCallback != null)
                    this.client.connectionCallback.onConnectionStateChange(-1);
                this.client.closeGatt();
                return;
            }
            Logger.traceLog(BleGattManager.logTag, String.format(Locale.US, decodeChars(191, 72, '\0').intern(), new Object[] { (this.device != null) ? this.device.getAddress() : null }));
        }
    }

    /**
     * Same flow as onCharacteristicWrite: the gate is released first, then the status and the
     * descriptor's value are logged.
     */
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.client.gate.release();
        String tag = BleGattManager.logTag;
        StringBuilder builder = new StringBuilder(decodeChars(337, 26, '\u044b').intern());
        boolean success = false;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            stateHold = (stateIndex + 91) % 128;
            success = true;
        }
        builder.append(success);
        String message;
        try {
            byte nameKey = (byte) (cipherBytes[17] - 1);
            message = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                    .invoke(builder, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        Logger.warnLog(tag, message);
        String valueTag = BleGattManager.logTag;
        StringBuilder valueBuilder = new StringBuilder(decodeChars(363, 19, '\ud527').intern());
        valueBuilder.append(HexCodec.toHexString(descriptor.getValue()));
        String valueMessage;
        try {
            byte nameKey = (byte) (cipherBytes[17] - 1);
            valueMessage = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                    .invoke(valueBuilder, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        Logger.warnLog(valueTag, valueMessage);
        stateHold = (stateIndex + 9) % 128;
    }

    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The manager stores the usable payload size, the negotiated ATT MTU minus the 3-byte
            // header; for example, 247 gives 244. On failure, the previous value is kept.
            this.client.mtu = mtu - 3;
            String tag = BleGattManager.logTag;
            StringBuilder builder = new StringBuilder(decodeChars(263, 15, '\u293d').intern());
            builder.append(mtu);
            builder.append(decodeChars(278, 6, '\0').intern());
            String message;
            try {
                byte nameKey = (byte) (cipherBytes[17] - 1);
                message = (String) Object.class.getMethod(decodeBytes(nameKey, nameKey, cipherBytes[17]), (Class<?>[]) null)
                        .invoke(builder, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            Logger.warnLog(tag, message);
        }
        // This block runs whatever the status, while holding the monitor of the manager's lock. It
        // invokes a no-argument method on the lock whose name is stored encoded.
        synchronized (this.client.lock) {
            Object lock = this.client.lock;
            try {
                byte nameOffset = cipherBytes[16];
                byte nameSeed = (byte) (cipherBytes[7] - 1);
                Object.class.getMethod(decodeBytes(nameOffset, nameSeed, (byte) (nameSeed - 2)), (Class<?>[]) null)
                        .invoke(lock, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * The status argument is not checked; the result is judged only by whether the service and
     * characteristic are found. All binding work is posted to the worker.
     */
    public final void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        this.client.worker.post(new Runnable() {
                    private static long cipherKey = 6646898445064592983L;
                    private static int stateHold = 0;
                    private static int stateIndex = 1;

                    public final void run() {
                        stateIndex = (stateHold + 87) % 128;
                        BluetoothGattService bluetoothGattService = gatt.getService(BleGattManager.serviceUuid.getUuid());
                        if (bluetoothGattService != null)
                            GattCallback.this.client.characteristic = bluetoothGattService.getCharacteristic(BleGattManager.characteristicUuid);
                        // A missing service or characteristic ends the attempt with a disconnect.
                        // The manager's device is not set, so the later disconnect event finds no
                        // session to reset.
                        if (bluetoothGattService == null || GattCallback.this.client.characteristic == null) {
                            String tag = BleGattManager.logTag;
                            String format = decodeString("").intern();
                            String address = null;
                            if (GattCallback.this.device != null) {
                                stateIndex = (stateHold + 105) % 128;
                                address = GattCallback.this.device.getAddress();
                            } else {
                                stateHold = (stateIndex + 123) % 128;
                            }
                            Logger.traceLog(tag, String.format(Locale.US, format, new Object[] { address }));
                            gatt.disconnect();
                            return;
                        }
                        // Notifications are enabled on the local side first. The result is only
                        // logged and does not stop the setup.
                        boolean notifying = gatt.setCharacteristicNotification(GattCallback.this.client.characteristic, true);
                        Logger.errorLog(BleGattManager.logTag, decodeString("").intern().concat(String.valueOf(notifying)));
                        // Recording the device here is what lets later connect and disconnect
                        // events match this session.
                        GattCallback.this.client.device = GattCallback.this.device;
                        // WRITE_TYPE_DEFAULT asks for acknowledged writes, so each write produces
                        // an onCharacteristicWrite callback.
                        GattCallback.this.client.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        GattCallback.this.client.descriptor = GattCallback.this.client.characteristic.getDescriptor(BleGattManager.descriptorUuid);
                        // The descriptor is written only if the characteristic has one. Without
                        // it, setup still completes and the callback hears 0.
                        if (GattCallback.this.client.descriptor != null) {
                            stateHold = (stateIndex + 115) % 128;
                            GattCallback.this.client.descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            try {
                                GattCallback.this.client.sendDescriptor(GattCallback.this.client.descriptor);
                                stateHold = (stateIndex + 101) % 128;
                            } catch (IOException iOException) {
                                Logger.warnErrorLog(BleGattManager.logTag, decodeString("").intern(), iOException);
                                gatt.disconnect();
                                return;
                            }
                        }
                        if (GattCallback.this.client.connectionCallback != null) {
                            stateHold = (stateIndex + 83) % 128;
                            GattCallback.this.client.connectionCallback.onConnectionStateChange(0);
                        }
                    }

                    // Decodes an obfuscated string; the first four characters are the seed.
                    private static String decodeString(String input0) {
                        char[] chars = null;
                        if (input0 != null) {
                            stateIndex = (stateHold + 55) % 128;
                            chars = input0.toCharArray();
                        }
                        // The shuffled array must hold at least four chars; the chars from index 4
                        // on are the payload.
                        char[] data = BitShuffle.shuffleByMask(cipherKey, chars);
                        stateHold = (stateIndex + 5) % 128;
                        for (int i = 4; i < data.length; i++) {
                            stateHold = (stateIndex + 9) % 128;
                            // Each payload char is XORed with one of the first four chars, in
                            // rotation, and with the low 16 bits of (i - 4) * cipherKey.
                            data[i] = (char) (data[i] ^ data[i % 4] ^ (i - 4) * cipherKey);
                        }
                        return new String(data, 4, data.length - 4);
                    }
                });
        stateIndex = (stateHold + 5) % 128;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
