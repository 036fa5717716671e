/*
 * Runs one handshake on the channel's worker thread. It sends the local ECDH public key, reads a
 * peer key if none is set, derives a shared secret from the channel's salt, and sends a challenge
 * built with a fresh 8-byte nonce. It then downloads the data, transforms it with the shared
 * secret and stores its tag-length-value entries in the channel. Progress is reported out of 36
 * through the channel's callback, followed by success or error, and the finally block always wipes
 * secrets and quits the worker.
 */
package util.ddl.transport;

import android.os.HandlerThread;

import com.gemalto.ddl.sdk.common.inspector.transport.Transport;

import java.io.ByteArrayInputStream;
import java.security.interfaces.ECPublicKey;

final class HandshakeTask implements Runnable {

    // Mixed into every decoded character.
    private static int keyInt = -1047848891;
    private static long keyLong = 0L;
    private static char keyChar = '\0';

    final SecureChannel outer;

    HandshakeTask(SecureChannel secureChannel) {
        this.outer = secureChannel;
    }

    @Override
    public final void run() {
        // Resetting the nonce and the stored entries first keeps results from an earlier run apart
        // from this one.
        SecureChannel.setNonce(this.outer, null);
        SecureChannel.dgsOf(this.outer).clear();
        try {
            try {
                SecureChannel.transportOf(this.outer).writeEcdhKey(SecureChannel.keyAgreementOf(this.outer).encodePublicKey(1));
                SecureChannel.callbackOf(this.outer).onProgress(1, 36);
                // The transport key is read only when no peer key was set beforehand; otherwise
                // the stored key is reused and step 2 is never reported.
                if (SecureChannel.keyAgreementOf(this.outer).getPeerPublicKey() == null) {
                    ECPublicKey deviceKey = EcKeys.toPublicKey(SecureChannel.transportOf(this.outer).readEcdhKey());
                    SecureChannel.callbackOf(this.outer).onProgress(2, 36);
                    SecureChannel.keyAgreementOf(this.outer).setPeerPublicKey(deviceKey);
                }
                byte[] challenge = SecureChannel.keyAgreementOf(this.outer).deriveSharedSecret(SecureChannel.saltOf(this.outer));
                // The nonce is stored in the channel so the finally block's wipe can reach it.
                SecureChannel.setNonce(this.outer, SignatureUtil.randomBytes(8));
                byte[] encryptedChallenge = SignatureUtil.decrypt(challenge, SecureChannel.getCipherParameter(), SecureChannel.nonceOf(this.outer));
                SecureChannel.transportOf(this.outer).writeChallenge(encryptedChallenge);
                SecureChannel.callbackOf(this.outer).onProgress(3, 36);
                int length = SecureChannel.transportOf(this.outer).getDataSize();
                Logger.warnLog(SecureChannel.getLogTag(), decode("", 0, "", '\0', "").intern().concat(String.valueOf(length)));
                SecureChannel.callbackOf(this.outer).onProgress(4, 36);
                byte[] aasBytes = SecureChannel.transportOf(this.outer).getData(new Transport.ProgressCallback() {

                    @Override
                    public final void onProgress(int current, int total) {
                        // Maps download progress onto steps 4 to 34, e.g. current 50 of total 100
                        // gives 0.5 * 30 = 15, plus 4, which is 19; current equal to total gives
                        // 34.
                        SecureChannel.callbackOf(HandshakeTask.this.outer).onProgress(((int) ((((double) current) / ((double) total)) * 30.0d)) + 4, 36);
                    }
                });
                byte[] imdBytes = SignatureUtil.encrypt(challenge, SecureChannel.getCipherParameter(), aasBytes);
                String tag = SecureChannel.getLogTag();
                StringBuilder builder = new StringBuilder(decode("", -1695148110, "", '\0', "").intern());
                builder.append(ByteFormatter.format(imdBytes));
                Logger.warnLog(tag, builder.toString());
                SecureChannel.callbackOf(this.outer).onProgress(35, 36);
                TagParser dataParser = TagParser.forSpec(new TlvValue.LengthSpec(2, 4));
                ByteArrayInputStream stream = new ByteArrayInputStream(imdBytes);
                TlvValue value;
                // Entries are read until readEntry returns null, and each tag and data pair is put
                // into the channel's store.
                while ((value = dataParser.readEntry(stream)) != null) {
                    SecureChannel.dgsOf(this.outer).put(value.getTag(), value.getData());
                }
                SecureChannel.callbackOf(this.outer).onSuccess();
            } catch (Exception ex) {
                // Any exception from any step ends here with onError, and entries already stored
                // are not removed.
                Logger.warnErrorLog(SecureChannel.getLogTag(), decode("", 0, "", '\ud873', "").intern(), ex);
                SecureChannel.callbackOf(this.outer).onError();
            }
        } finally {
            // Runs on both success and error, so the worker's looper stops after each handshake.
            SecureChannel.wipeSecrets(this.outer);
            ((HandlerThread) SecureChannel.workerOf(this.outer)).quit();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String data, int offset, String key, char keyMask, String state) {
        // Each output char is the input char XORed with one char of the mixed key copy and the
        // three static fields; keyMask seeds the first key char and offset shifts the third state
        // char before mixing.
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyCopy = keyChars.clone();
        char[] stateCopy = stateChars.clone();
        keyCopy[0] = (char) (keyMask ^ keyCopy[0]);
        stateCopy[2] += (char) offset;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CharMixer.mix(keyCopy, stateCopy, i);
            // CharMixer updates the copies before each read, and the key index rotates, e.g. i = 0
            // uses keyCopy[3] and i = 1 uses keyCopy[0].
            result[i] = (char) (dataChars[i] ^ keyCopy[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }
}
