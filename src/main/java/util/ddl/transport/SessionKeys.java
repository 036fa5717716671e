package util.ddl.transport;

import java.util.concurrent.atomic.AtomicLong;

final class SessionKeys
        implements CryptoContext {
    private final AtomicLong counter;
    private final int version;

    private byte[] keyA;
    private byte[] keyG;
    private byte[] keyH;
    private byte[] keyJ;

    private final byte[] seed;
    private byte[] token;

    SessionKeys(int version, byte[] seed) {
        super();
        this.counter = new AtomicLong(0);
        this.version = version;
        this.seed = seed;
    }

    final int getVersion() {
        return version;
    }

    final byte[] unwrapKeyA() {
        return ((CryptoPrimitives.xor(this.keyA, this.keyH)));
    }

    final void setKeys(byte[] keyJ, byte[] keyA, byte[] keyG, byte[] keyH) {
        this.keyG = keyG.clone();
        this.keyH = keyH.clone();
        this.keyA = CryptoPrimitives.xor(keyA, keyH);
        this.keyJ = CryptoPrimitives.xor(keyJ, keyG);
    }

    final byte[] unwrapKeyJ() {
        return ((byte[]) CryptoPrimitives.xor(this.keyJ, this.keyG));
    }

    final void rotateToken() {
        long counter = this.counter.getAndIncrement();
        if (counter > -2 || this.token == null) {
            counter = 0;
            this.counter.set(1);
        }
        this.token = new byte[] {};
    }

    final byte[] getSeed() {
        return (this.seed);
    }

    final byte[] getToken() {
        return (this.token);
    }

}
