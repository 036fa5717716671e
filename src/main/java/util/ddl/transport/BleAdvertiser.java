package util.ddl.transport;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.BluetoothDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.UnsupportedDeviceException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Map;
import java.util.UUID;

@TargetApi(21)
class BleAdvertiser {

	private final ProtocolCallbacks.ConnectionEvents listener;
	static final UUID descriptorUuid;
	private static final UUID serviceUuid;
	private static final UUID characteristicUuid;
	private final Map<CardSession.DataKey, DdlByteArray> deviceKeys;
	private final boolean encrypted;
	private final AdvertiseConfig config;
	private final BigIntegerCodec keyAgreement = new BigIntegerCodec();
	private final Context context;
	private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			Logger.warnLog(callbackString(127, "").intern(), callbackString(127, "").intern());

		}

		@Override
		public void onStartFailure(int errorCode) {
			Logger.debugLog(callbackString(127, "").intern(), callbackString(127, "").intern() + errorCode);
			listener.onError(0);
		}
	};
	private CardService gattServerCallback = null;
	private BluetoothLeAdvertiser advertiser;
	private BluetoothGattServer gattServer;

	// Character table and offset used by the advertise callback's own string decoding
	private static final char[] callbackTable = {};
	private static final int callbackOffset = 213;

	public BleAdvertiser(final Context context, final AdvertiseConfig config, final Map<CardSession.DataKey, DdlByteArray> deviceKeys, final ProtocolCallbacks.ConnectionEvents listener, final boolean encrypted) {
		this.config = config;
		this.listener = listener;
		this.context = context;
		this.deviceKeys = deviceKeys;
		this.encrypted = encrypted;
		this.keyAgreement.setSource(config.getKeyPair());
		this.keyAgreement.setResult(config.getPeerKey());
	}

	@TargetApi(21)
	private void startAdvertising() {
		Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(335, '\ua0e9', 31).intern());
		if (null != advertiser) {
			final AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(true).setTimeout(0).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).build();
			final AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder().setIncludeTxPowerLevel(true).addServiceUuid(new ParcelUuid(serviceUuid));

			// The UUID made from the service data goes in the scan response, as one legacy advertisement holds 31 bytes
			final AdvertiseData.Builder scanResponseBuilder = new AdvertiseData.Builder();
			final byte[] serviceData = config.getServiceData();
			if (serviceData != null) {
				scanResponseBuilder.addServiceUuid(new ParcelUuid(toUuid(serviceData)));
				advertiseDataBuilder.addServiceData(new ParcelUuid(serviceUuid), serviceData);
			}
			final AdvertiseData advertiseData = advertiseDataBuilder.build();
			advertiser.startAdvertising(settings, advertiseData, scanResponseBuilder.build(), advertiseCallback);

		} else {
			Logger.debugLog(decodeString(215, '\u88a0', 12).intern(), decodeString(366, '\u360a', 24).intern());
		}
	}

	private UUID toUuid(final byte[] data) {
		if (data == null || data.length == 0 || data.length > 16) {
			throw new IllegalArgumentException(decodeString(390, '\ued38', 61).intern());
		}
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			switch (i) {
			case 4:
			case 6:
			case 8:
			case 10:
				builder.append('-');
				break;
			}
			builder.append(HexCodec.byteToHex(data[data.length - i - 1]));
		}
		// Pad the partial UUID with the rest of the template
		if (builder.length() < decodeString(451, '\u0000', 36).intern().length()) {
			builder.append(decodeString(451, '\u0000', 36).intern().substring(builder.length()));
		}
		return UUID.fromString(builder.toString());

	}

	private void setupGattServer(final BluetoothManager bluetoothManager) {
		Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(190, '\u6642', 25).intern());
		if (gattServer != null) {
			gattServer.clearServices();
			gattServer.close();
		}
		Logger.errorLog(decodeString(215, '\u88a0', 12).intern(), decodeString(227, '\ud189', 24).intern());

		gattServerCallback = new CardService(config, deviceKeys, listener, keyAgreement, encrypted);
		gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
		gattServerCallback.setGattServer(gattServer);
		int mtu = 1024;
		try {
			mtu = Integer.parseInt((String) AppContext.getInstance().getProperties().get(decodeString(251, '\u0000', 19).intern()));
		} catch (final NumberFormatException e) {
			Logger.debugLog(decodeString(215, '\u88a0', 12).intern(), decodeString(270, '\ub5e3', 49).intern() + AppContext.getInstance().getProperties().get(decodeString(251, '\u0000', 19).intern()) + decodeString(319, '\u68f8', 16).intern());
		}
		gattServerCallback.setMtu(mtu);

		final BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

		final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		final BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(descriptorUuid, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(descriptor);
		service.addCharacteristic(characteristic);
		gattServer.addService(service);

	}

	public void stop() {
		Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(487, '\u77b1', 19).intern());

		if (gattServerCallback != null) {
			gattServerCallback.stop();
		}
		if (advertiser != null) {
			Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(506, '\u0000', 17).intern());
			advertiser.stopAdvertising(advertiseCallback);
		}
		if (gattServer != null) {
			gattServer.clearServices();
			Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(523, '\u70a3', 19).intern());
			gattServer.close();
			gattServer = null;
		}

	}

	@SuppressLint("ObsoleteSdkInt")
	public void start() throws AbstractDdlException {
		Logger.warnLog(decodeString(0, '\u1f81', 3).intern(), decodeString(3, '\ue742', 20).intern());
		if (!context.getPackageManager().hasSystemFeature(decodeString(23, '\u0000', 29).intern())) {
			throw new UnsupportedDeviceException(decodeString(52, '\u8b4c', 26).intern());
		}
		if (Build.VERSION.SDK_INT >= 21) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(decodeString(138, '\u72d2', 9).intern());
			final BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;

			if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
				throw new BluetoothDisabledException();
			}
			if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
				throw new UnsupportedDeviceException(decodeString(147, '\u0000', 43).intern());
			}
			advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

			setupGattServer(bluetoothManager);

			startAdvertising();

			listener.onConnectionStatus(0);

		} else {
			throw new UnsupportedDeviceException(decodeString(78, '\u3a6e', 60).intern());

		}

	}

	// Decodes a string from the shared table by XOR with a position-dependent key
	private static String decodeString(final int begin, final char mask, final int length) {
		final char[] buffer = new char[length];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (char) (stringTable[begin + i] ^ cipherKey * i ^ mask);
		}
		return new String(buffer);
	}

	// Decodes a string for the advertise callback from its reversed byte indices
	private static String callbackString(final int shift, final String encoded) {
		try {
			final byte[] data = encoded.getBytes("");
			final char[] buffer = new char[data.length];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (char) (callbackTable[data[data.length - 1 - i] + shift] - callbackOffset);
			}
			return new String(buffer);
		} catch (final UnsupportedEncodingException e) {
			throw rethrow(e);
		}
	}

	private static void initStringTable() {
		try {
			final char[] rawTable = new char[650];
			final ByteBuffer byteBuffer = ByteBuffer.wrap("".getBytes(""));
			final CharBuffer charBuffer = byteBuffer.asCharBuffer();
			charBuffer.get(rawTable, 0, rawTable.length);
			stringTable = rawTable;
			cipherKey = 2689166976598318915L;
		} catch (final UnsupportedEncodingException e) {
			throw rethrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static char[] stringTable;
	private static long cipherKey = 0;

	static {
		initStringTable();
		descriptorUuid = UUID.fromString(decodeString(542, '\u1061', 36).intern());
		serviceUuid = UUID.fromString(decodeString(578, '\u02f6', 36).intern());
		characteristicUuid = UUID.fromString(decodeString(614, '\u0000', 36).intern());
	}
}
