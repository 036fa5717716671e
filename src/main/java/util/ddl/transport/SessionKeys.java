/*
 * Holds one session's key material together with its version, seed and token. setKeys stores each
 * key combined with its mask through CryptoPrimitives.xor, and the unmask methods apply the same
 * call with the same mask. setKeys must run before either unmask method, because the key and mask
 * fields start out null.
 */
package util.ddl.transport;

import java.util.concurrent.atomic.AtomicLong;

final class SessionKeys
        implements CryptoContext {
    private final AtomicLong counter;
    private final int version;

    private byte[] longTermKey;
    private byte[] keyEncMask;
    private byte[] longTermMask;
    private byte[] keyEncKey;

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

    final byte[] unmaskLongTermKey() {
        return CryptoPrimitives.xor(this.longTermKey, this.longTermMask);
    }

    final void setKeys(byte[] keyEncKey, byte[] longTermKey, byte[] keyEncMask, byte[] longTermMask) {
        this.keyEncMask = keyEncMask.clone();
        this.longTermMask = longTermMask.clone();
        // Only the masks are cloned; each stored key is whatever CryptoPrimitives.xor returns.
        this.longTermKey = CryptoPrimitives.xor(longTermKey, longTermMask);
        this.keyEncKey = CryptoPrimitives.xor(keyEncKey, keyEncMask);
    }

    final byte[] unmaskKeyEncKey() {
        return CryptoPrimitives.xor(this.keyEncKey, this.keyEncMask);
    }

    final void rotateToken() {
        long counter = this.counter.getAndIncrement();
        // The counter starts at 0 and is only incremented or reset to 1, so this condition holds
        // on every call and the counter is set back to 1.
        if (counter > -2 || this.token == null) {
            counter = 0;
            this.counter.set(1);
        }
        this.token = new byte[] {};
    }

    final byte[] getSeed() {
        // Returns the stored array itself, so changes a caller makes to it are seen here.
        return (this.seed);
    }

    final byte[] getToken() {
        return (this.token);
    }

}
