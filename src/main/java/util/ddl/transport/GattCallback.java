package util.ddl.transport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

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
                return new String(out, 0);
            }
            step = data[position];
            posIndex++;
            toggle = true;
        }
    }

    private static String decodeChars(int offset, int count, char xorKey) {
        stateHold = (stateIndex + 37) % 128;
        char[] out = new char[count];
        for (int i = 0; i < count; i++) {
            out[i] = (char) (cipherChars[offset + i] ^ i * cipherKey ^ xorKey);
            stateIndex = (stateHold + 79) % 128;
        }
        return new String(out);
    }

    final BluetoothDevice device;
    final GattClient client;

    GattCallback(GattClient paramGattClient, BluetoothDevice paramBluetoothDevice) {
        this.client = paramGattClient;
        this.device = paramBluetoothDevice;
    }

    public final void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
        byte[] arrayOfByte = paramBluetoothGattCharacteristic.getValue();
        String tag = GattClient.access$700();
        StringBuilder builder = new StringBuilder(decodeChars(0, 23, '\uaca2').intern());
        builder.append(HexCodec.toHexString(arrayOfByte));
        stateIndex = (stateHold + 103) % 128;
        String message;
        // Calls a no-argument method whose name is stored encoded.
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
        GattClient.access$1200(this.client).add(arrayOfByte);
        stateIndex = (stateHold + 115) % 128;
    }

    public final void onCharacteristicWrite(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt) {
        GattClient.access$1900(this.client).release();
        String tag = GattClient.access$700();
        StringBuilder builder = new StringBuilder(decodeChars(284, 30, '\u35dc').intern());
        boolean success = false;
        if (paramInt == 0) {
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
        String valueTag = GattClient.access$700();
        StringBuilder valueBuilder = new StringBuilder(decodeChars(314, 23, '\0').intern());
        valueBuilder.append(HexCodec.toHexString(paramBluetoothGattCharacteristic.getValue()));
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

    public final void onConnectionStateChange(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2) {
        Logger.warnLog(GattClient.access$700(), decodeChars(23, 25, '\0').intern());
        if (paramInt2 == 2) {
            if (GattClient.access$1300(this.client) != null) {
                BluetoothDevice current = GattClient.access$1300(this.client);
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
                    Logger.traceLog(GattClient.access$700(), String.format(Locale.US, decodeChars(48, 78, '\u31f1').intern(), new Object[] { (this.device != null) ? this.device.getAddress() : null, GattClient.access$1300(this.client).getAddress() }));
                    paramBluetoothGatt.disconnect();
                    stateHold = (stateIndex + 121) % 128;
                    return;
                }
            }
            Logger.warnLog(GattClient.access$700(), decodeChars(126, 46, '\udecb').intern());
            GattClient.access$900(this.client).post(new Runnable() {
                        private static int stateIndex = 1;
                        private static int stateHold;

                        public final void run() {
                            stateIndex = (stateHold + 89) % 128;
                            GattClient.access$500(GattCallback.this.client);
                            paramBluetoothGatt.discoverServices();
                            stateIndex = (stateHold + 103) % 128;
                        }
                    });
            return;
        }
        if (paramInt2 == 0) {
            stateHold = (stateIndex + 55) % 128;
            if (GattClient.access$1300(this.client) == null) {
                return;
            }
            BluetoothDevice current = GattClient.access$1300(this.client);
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
            if (same) {
                Logger.warnLog(GattClient.access$700(), decodeChars(172, 19, '\uf358').intern());
                GattClient.access$1000(this.client, 20);
                GattClient.access$200(this.client, null);
                GattClient.access$1100(this.client, null);
                GattClient.access$400(this.client, null);
                GattClient.access$1200(this.client).clear();
                if (GattClient.access$600(this.client) != null)
                    GattClient.access$600(this.client).onConnectionStateChange(-1);
                GattClient.access$1600(this.client);
                return;
            }
            Logger.traceLog(GattClient.access$700(), String.format(Locale.US, decodeChars(191, 72, '\0').intern(), new Object[] { (this.device != null) ? this.device.getAddress() : null }));
        }
    }

    public final void onDescriptorWrite(BluetoothGatt paramBluetoothGatt, BluetoothGattDescriptor paramBluetoothGattDescriptor, int paramInt) {
        GattClient.access$1900(this.client).release();
        String tag = GattClient.access$700();
        StringBuilder builder = new StringBuilder(decodeChars(337, 26, '\u044b').intern());
        boolean success = false;
        if (paramInt == 0) {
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
        String valueTag = GattClient.access$700();
        StringBuilder valueBuilder = new StringBuilder(decodeChars(363, 19, '\ud527').intern());
        valueBuilder.append(HexCodec.toHexString(paramBluetoothGattDescriptor.getValue()));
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

    public final void onMtuChanged(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2) {
        if (paramInt2 == 0) {
            GattClient.access$1000(this.client, paramInt1 - 3);
            String tag = GattClient.access$700();
            StringBuilder builder = new StringBuilder(decodeChars(263, 15, '\u293d').intern());
            builder.append(paramInt1);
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
        synchronized (GattClient.access$2000(this.client)) {
            Object lock = GattClient.access$2000(this.client);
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

    public final void onServicesDiscovered(final BluetoothGatt gatt, int paramInt) {
        GattClient.access$900(this.client).post(new Runnable() {
                    private static long cipherKey = 6646898445064592983L;
                    private static int stateHold = 0;
                    private static int stateIndex = 1;

                    public final void run() {
                        stateIndex = (stateHold + 87) % 128;
                        BluetoothGattService bluetoothGattService = gatt.getService(GattClient.access$1500().getUuid());
                        if (bluetoothGattService != null)
                            GattClient.access$1100(GattCallback.this.client, bluetoothGattService.getCharacteristic(GattClient.access$1800()));
                        if (bluetoothGattService == null || GattClient.access$1400(GattCallback.this.client) == null) {
                            String tag = GattClient.access$700();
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
                        boolean bool = gatt.setCharacteristicNotification(GattClient.access$1400(GattCallback.this.client), true);
                        Logger.errorLog(GattClient.access$700(), decodeString("").intern().concat(String.valueOf(bool)));
                        GattClient.access$200(GattCallback.this.client, GattCallback.this.device);
                        GattClient.access$1400(GattCallback.this.client).setWriteType(2);
                        GattClient.access$400(GattCallback.this.client, GattClient.access$1400(GattCallback.this.client).getDescriptor(GattClient.access$2100()));
                        if (GattClient.access$1700(GattCallback.this.client) != null) {
                            stateHold = (stateIndex + 115) % 128;
                            GattClient.access$1700(GattCallback.this.client).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            try {
                                GattClient.access$800(GattCallback.this.client, GattClient.access$1700(GattCallback.this.client));
                                stateHold = (stateIndex + 101) % 128;
                            } catch (IOException iOException) {
                                Logger.warnErrorLog(GattClient.access$700(), decodeString("").intern(), iOException);
                            }
                        }
                        if (GattClient.access$600(GattCallback.this.client) != null) {
                            stateHold = (stateIndex + 83) % 128;
                            GattClient.access$600(GattCallback.this.client).onConnectionStateChange(0);
                        }
                    }

                    // Decodes an obfuscated string; the first four characters are the seed.
                    private static String decodeString(String input0) {
                        char[] chars = null;
                        if (input0 != null) {
                            stateIndex = (stateHold + 55) % 128;
                            chars = input0.toCharArray();
                        }
                        char[] data = BitShuffle.shuffleByMask(cipherKey, chars);
                        stateHold = (stateIndex + 5) % 128;
                        for (int i = 4; i < data.length; i++) {
                            stateHold = (stateIndex + 9) % 128;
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
