/*
 * Verifier-side Transport over Bluetooth LE that hands every call to a BleGattManager built in the
 * constructor. The ECDH keys move through the manager's chunked write and chunked read. The
 * challenge goes as one command, and the data comes as a size read followed by a full read with
 * progress. connect, disconnect and getDeviceMetadata give access to the manager beyond what the
 * Transport interface offers.
 */
package com.gemalto.ddl.sdk.common.inspector.transport;

import android.content.Context;

import com.gemalto.ddl.sdk.common.exceptions.BluetoothDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.BluetoothNotSupportedException;
import com.gemalto.ddl.sdk.common.exceptions.LocationServiceDisabledException;
import com.gemalto.ddl.sdk.common.exceptions.MissingPermissionsException;

import java.io.IOException;
import java.util.Map;

import util.ddl.transport.BleGattManager;

/**
 * {@link Transport} over Bluetooth LE, the verifier being the central.
 */
public class BleCentralTransport implements Transport {

    private final BleGattManager manager;

    /**
     * @param context  application context.
     * @param targetId service data the holder device advertises, or {@code null} for a random one.
     */
    public BleCentralTransport(Context context, byte[] targetId) throws BluetoothNotSupportedException,
            BluetoothDisabledException, MissingPermissionsException, LocationServiceDisabledException {
        // The declared exceptions can only come from the manager's constructor, because this is
        // the sole statement; when it throws, no transport object exists.
        manager = new BleGattManager(context, targetId);
    }

    public void connect(ConnectionStateCallback callback) {
        manager.connect(callback);
    }

    public void disconnect() throws IOException {
        manager.disconnect();
    }

    public Map<String, String> getDeviceMetadata() {
        return manager.getDeviceMetadata();
    }

    @Override
    public void writeEcdhKey(byte[] key) throws IOException {
        manager.writeChunked(key);
    }

    @Override
    public byte[] readEcdhKey() throws IOException {
        return manager.readChunkedResponse();
    }

    @Override
    public void writeChallenge(byte[] challenge) throws IOException {
        manager.sendCommand(challenge);
    }

    @Override
    public int getDataSize() throws IOException {
        return manager.readSize();
    }

    @Override
    public byte[] getData(ProgressCallback callback) throws IOException {
        return manager.readAllData(callback);
    }
}
