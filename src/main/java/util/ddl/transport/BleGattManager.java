package util.ddl.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.gemalto.ddl.sdk.common.exceptions.BluetoothDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.BluetoothNotSupportedException;
import com.gemalto.ddl.sdk.common.exceptions.LocationServiceDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.MissingPermissionsException;
import com.gemalto.ddl.sdk.common.inspector.transport.BleCentralTransport;
import com.gemalto.ddl.sdk.common.inspector.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BleGattManager extends ScanCallback {

  @SuppressLint("MissingPermission")
  public BleGattManager(Context context, byte[] targetId) throws BluetoothNotSupportedException, BluetoothDisabledException, MissingPermissionsException, LocationServiceDisabledException {
    this.context = context;
    if (targetId != null) {
      this.targetId = targetId.clone();
    }
    if (this.targetId == null) {
      this.targetId = SignatureUtil.randomBytes(4);
    }

    if (!context.getPackageManager().hasSystemFeature(decode(0, 29, '\u0000').intern()))
      throw new BluetoothNotSupportedException();

    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(decode(29, 9, '\u0000').intern());
    if (bluetoothManager == null)
      throw new BluetoothNotSupportedException();

    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null)
      throw new BluetoothNotSupportedException();

    if (!bluetoothAdapter.isEnabled())
      throw new BluetoothDisabledException();

    scanner = bluetoothAdapter.getBluetoothLeScanner();
    if (scanner == null)
      throw new BluetoothNotSupportedException();

    if (!isLocationEnabled(context))
      throw new LocationServiceDisabledException();

    if (context.checkPermission(
        decode(38, 41, '\uaf18').intern(),
        android.os.Process.myPid(),
        android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
      Logger.warnLog(logTag, decode(79, 16, '\uf979').intern());
      worker = new WorkerThread(decode(95, 25, '\u0000').intern());
    }
    else
      throw new MissingPermissionsException(new String[]{decode(38, 41, '\uaf18').intern()});
  }

  @SuppressLint("MissingPermission")
  public static void checkAvailability(Context context)
      throws BluetoothNotSupportedException, BluetoothDisabledException, LocationServiceDisabledException, MissingPermissionsException {
    if (!context.getPackageManager().hasSystemFeature(decode(0, 29, '\u0000').intern()))
      throw new BluetoothNotSupportedException();

    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(decode(29, 9, '\u0000').intern());
    if (bluetoothManager == null)
      throw new BluetoothNotSupportedException();

    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null)
      throw new BluetoothNotSupportedException();

    if (!bluetoothAdapter.isEnabled())
      throw new BluetoothDisabledException();

    BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
    if (scanner == null)
      throw new BluetoothNotSupportedException();

    if (!isLocationEnabled(context))
      throw new LocationServiceDisabledException();

    if (context.checkPermission(
        decode(38, 41, '\uaf18').intern(),
        android.os.Process.myPid(),
        android.os.Process.myUid())
        != PackageManager.PERMISSION_GRANTED)
      throw new MissingPermissionsException(new String[]{decode(38, 41, '\uaf18').intern()});
  }

  public Map<String, String> getDeviceMetadata() {
    Map<String, String> metadata = new ArrayMap<>();
    metadata.put(decode(533, 3, '\u0000').intern(), HexCodec.toHexString(targetId));
    return metadata;
  }

  public void connect(final Transport.ConnectionStateCallback callback) {
    connectionCallback = callback;
    Logger.warnLog(logTag, decode(768, 16, '\uf1c1').intern());

    worker.start();
    scanning = true;
    if (targetId == null || targetId.length == 0 || targetId.length > 16)
      throw new IllegalArgumentException(decode(784, 61, '\uf478').intern());

    // The target id is written in reverse byte order as a UUID
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < targetId.length; ++i) {
      if (i == 4 || i == 6 || i == 8 || i == 10)
        builder.append('-');
      builder.append(HexCodec.byteToHex(targetId[targetId.length - i - 1]));
    }

    if (builder.length() < 36)
      builder.append(decode(845, 36, '\u0000').intern().substring(builder.length()));
    byte key = (byte) 0;
    String uuidText;
    try {
      uuidText = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
    } catch (Throwable e) {
      Throwable cause = e.getCause();
      throw sneakyThrow(cause != null ? cause : e);
    }
    targetUuid = UUID.fromString(uuidText);

    ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(serviceUuid).build();
    ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    scanner.startScan(Collections.singletonList(scanFilter), scanSettings, this);
  }

  public void disconnect() throws IOException {
    if (scanning) {
      scanning = false;
      scanner.stopScan(this);
    }
    if (device != null) {
      writeCommand((byte) 0x99, 0x0000, null);

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Logger.warnErrorLog(logTag, decode(501, 17, '\u78a8').intern(), e);
      }
      gatt.setCharacteristicNotification(characteristic, false);

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Logger.warnErrorLog(logTag, decode(501, 17, '\u78a8').intern(), e);
      }

      if (gatt != null)
        gatt.disconnect();
    }
    Logger.warnLog(logTag, decode(518, 15, '\u0000').intern());

    worker.quit();
  }

  public void sendCommand(byte[] command) throws IOException {
    responseQueue.clear();
    if (command == null) {
      throw new IllegalArgumentException(decode(267, 27, '\uc1d8').intern());
    }
    if (command.length > mtu - 3) {
      throw new IllegalArgumentException(decode(294, 40, '\u854b').intern());
    }

    writeCommand((byte) 0x22, 0, command);
    byte[] receivedData = pollResponse(3000 * 10);

    // Bytes 3 and 4 of the response hold the status word
    int sw = (((int) receivedData[3]) & 0xFF) << 8 | (int) receivedData[4] & 0xFF;
    if (sw != 0x9000) {
      StringBuilder builder = new StringBuilder(decode(334, 36, '\ue78f').intern());
      builder.append(HexCodec.toHexPadded(sw, 4));
      byte key = (byte) 0;
      String message;
      try {
        message = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        throw sneakyThrow(cause != null ? cause : e);
      }
      throw new IOException(message);
    }
  }

  public byte[] readAllData(Transport.ProgressCallback progressCallback) throws IOException {
    responseQueue.clear();
    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    writeCommand((byte) 0x80, 0, null);

    boolean done = false;
    long startTime = System.nanoTime();
    while (!done) {
      if (device == null) {
        throw new IOException(decode(370, 17, '\u0000').intern());
      }
      byte[] value = readPacket();
      if (device == null) {
        throw new IOException(decode(370, 17, '\u0000').intern());
      }

      // Set when the next block has to be requested from the device
      boolean requestMore;
      if (value == null) {
        if (System.nanoTime() - startTime > TimeUnit.MILLISECONDS.toNanos(10000)) {
          throw new IOException(decode(387, 19, '\u0000').intern());
        }
        requestMore = true;
      } else {
        startTime = System.nanoTime();

        boolean endOfBlock;
        switch (value[0]) {
          case (byte) 0x80:
            endOfBlock = false;
            done = true;
            break;
          case (byte) 0x81:
            endOfBlock = false;
            break;
          case (byte) 0x82:
            endOfBlock = true;
            break;
          default:
            throw new IOException(decode(406, 42, '\u2933').intern());
        }

        if (((value[1] & 0xff) << 8 | value[2] & 0xff) == dataBuffer.size()) {
          try {
            OutputStream.class
                .getMethod(decodeName((byte) -keyBytes[21], (byte) keyBytes[22], (byte) 0), byte[].class, int.class, int.class)
                .invoke(dataBuffer, value, 3, value.length - 3);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
          }
          if (expectedLength > 0 && progressCallback != null) {
            progressCallback.onProgress(dataBuffer.size(), expectedLength);
          }
          requestMore = endOfBlock;
        } else {
          StringBuilder builder = new StringBuilder(decode(448, 41, '\u0000').intern());
          builder.append(dataBuffer.size());
          builder.append(decode(489, 12, '\u7b30').intern());
          byte key = (byte) 0;
          String message;
          try {
            message = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
          }
          Logger.traceLog(logTag, message);
          done = false;
          requestMore = true;
        }
      }

      if (requestMore) {
        responseQueue.clear();
        writeCommand((byte) 0x80, dataBuffer.size(), null);
      }
    }

    return dataBuffer.toByteArray();
  }

  public byte[] readChunkedResponse() throws IOException {
    responseQueue.clear();
    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    byte opcode = (byte) 0xB1;
    writeCommand(opcode, 0, null);

    boolean done = false;
    while (!done) {
      byte[] value = pollResponse(500 * 10);

      if (value.length < 3 || (value[0] != (byte) 0xB0 && value[0] != (byte) 0xB1)) {
        throw new IOException(decode(138, 46, '\u0000').intern());
      }

      if (((value[1] & 0xff) << 8 | value[2] & 0xff) != dataBuffer.size()) {
        throw new IOException(decode(233, 34, '\u089c').intern());
      }

      try {
        OutputStream.class
            .getMethod(decodeName((byte) -keyBytes[21], (byte) keyBytes[22], (byte) 0), byte[].class, int.class, int.class)
            .invoke(dataBuffer, value, 3, value.length - 3);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        throw sneakyThrow(cause != null ? cause : e);
      }

      // 0xB0 ends the response, 0xB1 is followed by further chunks
      done = value[0] == (byte) 0xB0;
    }
    return dataBuffer.toByteArray();
  }

  public int readSize() throws IOException {
    responseQueue.clear();
    byte opcode = (byte) 0x8F;
    writeCommand(opcode, 0, null);

    // Get the expected size of command
    byte[] sizeResponse = pollResponse(500 * 10);
    expectedLength = 0;
    for (int i = 1; i < sizeResponse.length; i++) {
      expectedLength = (expectedLength << 8) + (sizeResponse[i] & 0xff);
    }

    return expectedLength;
  }

  public void writeChunked(byte[] data) throws IOException {
    responseQueue.clear();
    int readPos = 0;
    boolean hasMoreData=false;
    while (readPos < data.length) {
      final int writeSize = Math.min(mtu - 3, data.length - readPos);
      if (readPos + writeSize < data.length) {
        hasMoreData = true;
      } else {
        hasMoreData = false;
      }
      byte opcode=(byte) 0xA0;
      if (hasMoreData) {
        opcode=(byte) 0xA1;
      }

      writeCommand(opcode,readPos, Arrays.copyOfRange(data, readPos, readPos + writeSize));
      byte[] value = pollResponse(500 * 10);

      if( value.length == 5 && value[0] == opcode) {
        int sw = (((int) value[3]) & 0xFF) << 8 | ((int) value[4]) & 0xFF;
        if (0x9000 != sw) {
          StringBuilder builder = new StringBuilder(decode(184, 49, '\u1900').intern());
          builder.append(HexCodec.toHexPadded(sw, 4));
          byte key = (byte) 0;
          String message;
          try {
            message = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
          }
          throw new IOException(message);
        } else {
          // The device answers with the position to continue from
          readPos = (((int) value[1]) & 0xff) << 8 | ((int) value[2]) & 0xff;
        }
      } else {
        throw new IOException(decode(138, 46, '\u0000').intern());
      }
    }
  }

  public void onScanResult(int callbackType, ScanResult result) {
    StringBuilder builder = new StringBuilder(decode(881, 14, '\u0000').intern());
    builder.append(result == null ? decode(895, 4, '\u92ee').intern() : result.getDevice());
    byte key = (byte) 0;
    String message;
    try {
      message = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
    } catch (Throwable e) {
      Throwable cause = e.getCause();
      throw sneakyThrow(cause != null ? cause : e);
    }
    Logger.warnLog(logTag, message);
    if (!scanning)
      return;
    if (result == null) {
      return;
    }
    if (result.getScanRecord() == null) {
      return;
    }
    if (Arrays.equals(result.getScanRecord().getServiceData(serviceUuid), targetId)) {
      scanning = false;
      scanner.stopScan(this);
      BluetoothDevice device = result.getDevice();
      gatt = device.connectGatt(context, false, new GattCallback(this, device));
    }
    else {
      List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
      if (serviceUuids == null)
        return;
      for (ParcelUuid uuid : serviceUuids) {
        if (uuid == null || uuid.getUuid() == null)
          continue;
        boolean matches;
        try {
          matches = (Boolean) Object.class
              .getMethod(decodeName((byte) -keyBytes[12], (byte) -keyBytes[15], (byte) -keyBytes[5]), Object.class)
              .invoke(uuid.getUuid(), targetUuid);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          throw sneakyThrow(cause != null ? cause : e);
        }
        if (matches) {
          scanning = false;
          scanner.stopScan(this);
          BluetoothDevice device = result.getDevice();
          gatt = device.connectGatt(context, false, new GattCallback(this, device));
          return;
        }
      }
    }
  }

  public void onScanFailed(int errorCode) {
    StringBuilder builder = new StringBuilder(decode(899, 25, '\u999e').intern());
    builder.append(errorCode);
    builder.append(decode(924, 1, '\u0000').intern());
    byte key = (byte) 0;
    String message;
    try {
      message = (String) Object.class.getMethod(decodeName(key, key, (byte) (key + 1))).invoke(builder);
    } catch (Throwable e) {
      Throwable cause = e.getCause();
      throw sneakyThrow(cause != null ? cause : e);
    }
    Logger.warnLog(logTag, message);
  }

  private void writeCommand(byte opcode, int pos, byte[] data) throws IOException {
    int size = data != null ? data.length : 0;
    byte[] commandBuffer = new byte[3 + size];
    commandBuffer[0] = opcode;
    commandBuffer[1] = (byte) (pos >> 8);
    commandBuffer[2] = (byte) (pos & 0xFF);
    if (size > 0) {
      System.arraycopy(data, 0, commandBuffer, 3, data.length);
    }

    if (characteristic.setValue(commandBuffer))
      sendCharacteristic(characteristic);
    else
      throw new IOException(decode(536, 22, '\u0000').intern());
  }

  @NonNull
  private byte[] pollResponse(int timeoutMs) throws IOException {
    byte[] response = null;
    try {
      response = responseQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (InterruptedException ex) {
      Logger.warnErrorLog(logTag, decode(558, 30, '\u0000').intern(), ex);
    }

    if (response == null) {
      throw new IOException(decode(588, 41, '\u0000').intern());
    }
    if (response.length < 3) {
      throw new IOException(decode(629, 53, '\uda72').intern());
    }
    return response;
  }

  final void acquireGate() throws IOException {
    boolean acquired;
    try {
      acquired = gate.tryAcquire(5000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException ex) {
      acquired = false;
    }

    if (!acquired) {
      throw new IOException(decode(682, 44, '\u0000').intern());
    }
  }

  private static boolean isLocationEnabled(Context context) {
    LocationManager locationManager = null;

    locationManager = (LocationManager)context.getSystemService(decode(120, 8, '\u3ce3').intern());

    if (locationManager == null)
      return false;

    return locationManager.isProviderEnabled(decode(128, 3, '\ufed7').intern())
        || locationManager.isProviderEnabled(decode(131, 7, '\u0000').intern());
  }

  static final String logTag;

  private final Context context;
  private final BluetoothLeScanner scanner;

  final WorkerThread worker;

  BluetoothDevice device = null;
  BluetoothGatt gatt = null;
  BluetoothGattCharacteristic characteristic;
  BluetoothGattDescriptor descriptor;

  final Object lock = new Object();
  final Semaphore gate = new Semaphore(1);
  final LinkedBlockingDeque<byte[]> responseQueue = new LinkedBlockingDeque<>();

  int mtu = 20;
  private boolean scanning = false;
  private int expectedLength = -1;
  private byte[] targetId = null;
  private UUID targetUuid = null;

  Transport.ConnectionStateCallback connectionCallback = null;

  static final ParcelUuid serviceUuid;
  static final UUID characteristicUuid;
  static final UUID descriptorUuid;

  // Requests the candidate MTU sizes in turn until the negotiated MTU grows
  void negotiateMtu() {
    for (int i = 0; i < 6; i++) {
      int requested = (new int[]{})[i];
      synchronized (lock) {
        int previous = mtu;
        if (requested > mtu + 3) {
          if (gatt.requestMtu(requested)) {
            Logger.warnLog(logTag, decode(925, 15, '\u987e').intern().concat(String.valueOf(requested)));
            try {
              byte key = keyBytes[19];
              Object.class.getMethod(decodeName(key, (byte) (key | 8), (byte) 0), long.class).invoke(lock, 2000L);
            } catch (Throwable e) {
              Throwable cause = e.getCause();
              if (!(cause instanceof InterruptedException)) {
                throw sneakyThrow(cause != null ? cause : e);
              }
            }
            if (mtu > previous) {
              return;
            }
          } else {
            Logger.warnLog(logTag, decode(940, 21, '\u3f6d').intern().concat(String.valueOf(requested)));
          }
        }
      }
    }
  }

  // Releases the GATT connection after a disconnect
  void closeGatt() {
    if (gatt != null) {
      gatt.close();
      gatt = null;
    }
  }

  void sendDescriptor(BluetoothGattDescriptor descriptor) throws IOException {
    long startTime = System.currentTimeMillis();
    acquireGate();

    while (!gatt.writeDescriptor(descriptor)) {
      Logger.traceLog(logTag, decode(961, 38, '\u0000').intern());
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Logger.warnErrorLog(logTag, decode(501, 17, '\u78a8').intern(), e);
      }

      long elapsedTime = System.currentTimeMillis() - startTime;
      if (elapsedTime > 5000) {
        gate.release();
        throw new IOException(decode(999, 40, '\u933a').intern());
      }
    }
  }

  private void sendCharacteristic(BluetoothGattCharacteristic characteristic) throws IOException {
    long startTime = System.currentTimeMillis();
    acquireGate();

    boolean sent = false;
    while (!sent) {
      sent = gatt.writeCharacteristic(characteristic);

      if (!sent) {
        Logger.traceLog(logTag, decode(726, 42, '\u5a29').intern());
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          Logger.warnErrorLog(logTag, decode(501, 17, '\u78a8').intern(), e);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime > 5000) {
          gate.release();
          throw  new IOException(decode(682, 44, '\u0000').intern());
        }
      }
    }
  }

  static byte[] keyBytes;
  private static long xorKey;
  private static int cipherOffset;
  private static char[] decodeTable;

  static void initDecodeTable() {
    try {
      char[] table = new char[1147];
      ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1147);
      decodeTable = table;
      xorKey = 1570285679451018239L;
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
  }

  // Decodes a string from the packed character table
  private static String decode(int offset, int len, char xorByte) {
    final char[] out = new char[len];
    for (int i = 0; i < len; ++i) out[i] = (char) (((long) decodeTable[offset + i]) ^ ((long) i) * xorKey ^ (long) xorByte);
    return new String(out);
  }

  static {
    initDecodeTable();
    keyBytes = new byte[]{};
    cipherOffset = 192;
  }
  static {
    characteristicUuid = UUID.fromString(decode(1039, 36, '\u8c8a').intern());
    logTag = BleCentralTransport.class.getSimpleName();
    serviceUuid = new ParcelUuid(UUID.fromString(decode(1075, 36, '\uc278').intern()));
    descriptorUuid = UUID.fromString(decode(1111, 36, '\0').intern());
  }

  // Builds a name from the keyBytes table
  static String decodeName(short keyIndex, int keyShift, int bias) {
    int index = 15 - keyShift;
    int value = 119 - bias * 3;
    final byte[] out = new byte[8 - keyIndex];
    final int last = out.length - 1;
    int pos = -1;
    while (true) {
      ++pos;
      ++index;
      out[pos] = (byte) value;
      if (pos == last) {
        return new String(out, 0);
      }
      value = value - keyBytes[index] + 2;
    }
  }

  private byte[] readPacket() throws IOException {
    byte[] value=null;
    try {
      value = responseQueue.poll(5000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException ex) {
      Logger.warnErrorLog(logTag, decode(558, 30, '\u0000').intern(), ex);
    }
    // A null value means that no packet arrived in time
    if (null != value && value.length < 3) {
      throw new IOException(decode(629, 53, '\uda72').intern());
    }
    return value;
  }

  // Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
