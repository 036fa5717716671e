/*
 * Runs on the holder device as a GATT server callback. It treats each characteristic write as one
 * command and answers through notifications on the same characteristic. A challenge uses the
 * shared secret that the final key chunk sets, and the size and block reads serve the data that
 * the listener's reply produces, so the verifier's writes must arrive in that order. All outgoing
 * packets share one queue that keeps a single notification in flight. setGattServer must be called
 * before any request arrives, and setMtu before the MTU is negotiated.
 */
package util.ddl.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

import java.io.ByteArrayOutputStream;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * GATT server side of the offline inspection: answers the commands that {@link BleGattManager}
 * writes (0xA0/0xA1 chunked write of the verifier key, 0xB1 chunked read of the own key, 0x22 the
 * challenge, 0x8F the data size, 0x80 the data in blocks, 0x99 the end) through notifications.
 */
@TargetApi(21)
class CardService extends BluetoothGattServerCallback {

    // Packets the verifier requests data in, per 0x80 command
    private static final int PACKETS_PER_BLOCK = 16;

    private final String logTag = CardService.class.getSimpleName();
    private final AdvertiseConfig config;
    private final Map<CardSession.DataKey, DdlByteArray> deviceKeys;
    private final ProtocolCallbacks.ConnectionEvents listener;
    private final BigIntegerCodec keyAgreement;
    private final boolean encrypted;
    /**
     * Notifications waiting to go out; the head of the queue is the packet in flight until
     * onNotificationSent removes it.
     */
    private final LinkedList<byte[]> pendingNotifications = new LinkedList<>();
    /**
     * Bytes of the verifier key received so far; its size is the position the next chunk must
     * carry.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGattServer gattServer;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Upper bound applied to the negotiated MTU; setMtu changes it.
     */
    private int maxMtu = 512;
    /**
     * Payload bytes per notification: 20 until onMtuChanged runs, then the negotiated MTU less 3.
     */
    private int mtu = 20;
    /**
     * Set when the final key chunk arrives. It is used to encrypt the challenge and to seal the
     * reply.
     */
    private byte[] sharedSecret;
    /**
     * Sealed reply that the 0x8F and 0x80 commands serve; it stays null until the listener
     * replies.
     */
    private byte[] data;

    CardService(AdvertiseConfig config, Map<CardSession.DataKey, DdlByteArray> deviceKeys, ProtocolCallbacks.ConnectionEvents listener, BigIntegerCodec keyAgreement, boolean encrypted) {
        this.config = config;
        this.deviceKeys = deviceKeys;
        this.listener = listener;
        this.keyAgreement = keyAgreement;
        this.encrypted = encrypted;
    }

    void setGattServer(BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
    }

    /**
     * Sets the largest MTU this side accepts.
     */
    void setMtu(int mtu) {
        this.maxMtu = mtu;
    }

    /**
     * Drops the queued packets and hands the secret and the data to DdlCodec.wipeAll. The device
     * is forgotten, so later sends are skipped.
     */
    void stop() {
        synchronized (pendingNotifications) {
            pendingNotifications.clear();
        }
        DdlCodec.wipeAll(sharedSecret, data);
        device = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.device = device;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && device.equals(this.device)) {
            this.device = null;
        }
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        // Caps the MTU at maxMtu and removes the 3-byte ATT header: a negotiated 185 with maxMtu
        // 512 gives 182 bytes per notification.
        this.mtu = Math.min(mtu, maxMtu) - 3;
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Whatever is written to any descriptor is stored, and it is echoed back when a response
        // is requested.
        descriptor.setValue(value);
        if (responseNeeded) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        // Each confirmed notification releases the next queued one.
        sendNextNotification();
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // The GATT write is acknowledged before the command is parsed, so writes too short to
        // parse are still accepted and then ignored.
        if (responseNeeded) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
        }
        // Notifications go to the last device that wrote, on the characteristic it wrote to.
        this.device = device;
        this.characteristic = characteristic;
        if (value == null || value.length < 3) {
            return;
        }
        byte opcode = value[0];
        // Bytes 1 and 2 hold a big-endian position: A1 00 11 followed by 17 key bytes is the chunk
        // at offset 17.
        int position = (value[1] & 0xFF) << 8 | value[2] & 0xFF;
        byte[] payload = Arrays.copyOfRange(value, 3, value.length);
        try {
            switch (opcode) {
                case (byte) 0xA0:
                case (byte) 0xA1:
                    receiveChunk(opcode, position, payload);
                    break;
                case (byte) 0xB1:
                    // Answers with this side's public key, as encoded by keyAgreement and split
                    // into packets by sendChunked.
                    sendChunked(keyAgreement.encodeKey(keyAgreement.deriveFromPrimary(), 1));
                    break;
                case (byte) 0x22:
                    receiveChallenge(payload);
                    break;
                case (byte) 0x8F:
                    // Reports the data size as four big-endian bytes, or 0 when no reply has been
                    // sealed yet; 1000 bytes gives 00 00 03 E8.
                    int size = data != null ? data.length : 0;
                    queuePacket(new byte[]{(byte) 0x8F, (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
                    break;
                case (byte) 0x80:
                    sendBlock(position);
                    break;
                case (byte) 0x99:
                    listener.onComplete();
                    break;
                default:
                    // Unknown opcodes are answered with the opcode, the echoed position and the
                    // status bytes 0x6D 0x00.
                    queuePacket(new byte[]{opcode, value[1], value[2], (byte) 0x6D, 0x00});
            }
        } catch (Exception e) {
            // Any failure while a command is handled, including one thrown inside receiveChunk or
            // sendBlock, is logged and reported as error 1. No status packet is queued for it.
            Logger.warnErrorLog(logTag, e.getClass().getSimpleName(), e);
            listener.onError(1);
        }
    }

    // Collects the verifier key; the last chunk (0xA0) completes the key agreement
    private void receiveChunk(byte opcode, int position, byte[] payload) throws Exception {
        // Position 0 starts a new key and discards any partial one.
        if (position == 0) {
            received.reset();
        }
        // A chunk must continue exactly where the received bytes end. Otherwise it is dropped and
        // answered with the current size and status 0x6A 0x86, so the verifier can resend from
        // there: with 34 bytes held, a chunk at 17 is rejected and 34 is reported.
        if (position != received.size()) {
            queuePacket(new byte[]{opcode, (byte) (received.size() >> 8), (byte) received.size(), (byte) 0x6A, (byte) 0x86});
            return;
        }
        received.write(payload);
        if (opcode == (byte) 0xA0) {
            // On the final chunk, all collected bytes are decoded as an EC public key, given to
            // keyAgreement, and the shared secret is read. If decoding throws, no acknowledgement
            // is queued and the write handler reports error 1.
            ECPublicKey peerKey = EcKeys.toPublicKey(received.toByteArray());
            keyAgreement.setResult(peerKey);
            sharedSecret = keyAgreement.readBlobFrom(config);
        }
        // The acknowledgement carries the new total size (only its low 16 bits) and the status
        // 0x90 0x00.
        queuePacket(new byte[]{opcode, (byte) (received.size() >> 8), (byte) received.size(), (byte) 0x90, 0x00});
    }

    // Has the challenge answered and seals the data together with the answer
    private void receiveChallenge(byte[] challenge) {
        // With encryption on, the challenge is encrypted under the shared secret before the
        // listener sees it, so the final key chunk must already have arrived.
        byte[] nonce = encrypted ? SignatureUtil.encrypt(sharedSecret, SecureChannel.getCipherParameter(), challenge) : challenge;
        listener.onDataReceived(config.getDocId(), nonce, 0, new ProtocolCallbacks.ReplyCallback() {
            @Override
            public void onNoReply() {
                // A listener that gives no answer is reported to the verifier with status 0x69
                // 0x82.
                CardService.this.queuePacket(new byte[]{0x22, 0x00, 0x00, (byte) 0x69, (byte) 0x82});
            }

            @Override
            public void onReply(byte[] response) {
                try {
                    // The reply is sealed with the shared secret and the device keys, and the
                    // result becomes data for the later size and block commands.
                    data = TlvEncoder.encryptData(sharedSecret, deviceKeys, response);
                    queuePacket(new byte[]{0x22, 0x00, 0x00, (byte) 0x90, 0x00});
                } catch (Exception e) {
                    Logger.warnErrorLog(logTag, e.getClass().getSimpleName(), e);
                    listener.onError(1);
                }
            }
        });
    }

    // Sends bytes in chunks: 0xB1 while more follow, 0xB0 for the last one
    private void sendChunked(byte[] bytes) {
        // Three bytes of every packet go to the flag and position header. At the default 20 this
        // gives 17-byte chunks, so a 65-byte key goes out as 0xB1 at 0, 17 and 34, then 0xB0 at 51
        // with 14 bytes.
        int chunkSize = mtu - 3;
        int position = 0;
        // With empty input, the do-while still sends one 0xB0 packet that carries no payload.
        do {
            int length = Math.min(chunkSize, bytes.length - position);
            boolean last = position + length >= bytes.length;
            queuePacket(packet(last ? (byte) 0xB0 : (byte) 0xB1, position, bytes, length));
            position += length;
        } while (position < bytes.length);
    }

    // Sends one block of the data from the position: 0x81 within the block, 0x82 at its end, 0x80 at the end of the data
    private void sendBlock(int position) {
        int chunkSize = mtu - 3;
        // Each 0x80 command yields at most PACKETS_PER_BLOCK packets, and the verifier asks for
        // the next block at the position where this one ended. With 1000 bytes in 17-byte chunks,
        // the blocks start at 0, 272, 544 and 816, each full block ending on 0x82. The fourth
        // block ends with 14 bytes flagged 0x80.
        for (int count = 0; count < PACKETS_PER_BLOCK; count++) {
            // If data is still null this throws, and the write handler reports error 1.
            int length = Math.min(chunkSize, data.length - position);
            boolean end = position + length >= data.length;
            byte flag = end ? (byte) 0x80 : count == PACKETS_PER_BLOCK - 1 ? (byte) 0x82 : (byte) 0x81;
            queuePacket(packet(flag, position, data, length));
            position += length;
            // Progress counts packets as they are queued, not as they are delivered.
            listener.onProgress(position, data.length);
            if (end) {
                return;
            }
        }
    }

    /**
     * Lays out the flag, then the low 16 bits of position in big-endian order, then length bytes
     * of source taken from position.
     */
    private static byte[] packet(byte flag, int position, byte[] source, int length) {
        byte[] packet = new byte[3 + length];
        packet[0] = flag;
        packet[1] = (byte) (position >> 8);
        packet[2] = (byte) position;
        System.arraycopy(source, position, packet, 3, length);
        return packet;
    }

    private void queuePacket(byte[] value) {
        synchronized (pendingNotifications) {
            pendingNotifications.add(value);
            // Only a packet that enters an empty queue is sent here; the others wait for
            // onNotificationSent.
            if (pendingNotifications.size() > 1) {
                return;
            }
        }
        sendNotification(value);
    }

    private void sendNextNotification() {
        byte[] next;
        synchronized (pendingNotifications) {
            // Removes the packet just confirmed and peeks at the next one without removing it, so
            // that packet stays at the head while it is in flight.
            pendingNotifications.poll();
            next = pendingNotifications.peek();
        }
        if (next != null) {
            sendNotification(next);
        }
    }

    private void sendNotification(byte[] value) {
        // Without a known device or characteristic nothing is sent, and the packet stays in the
        // queue.
        if (device == null || characteristic == null) {
            return;
        }
        characteristic.setValue(value);
        // Passing false requests a notification rather than an indication.
        gattServer.notifyCharacteristicChanged(device, characteristic, false);
    }
}
