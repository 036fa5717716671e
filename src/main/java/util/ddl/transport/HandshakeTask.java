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
        SecureChannel.access$400(this.outer, null);
        SecureChannel.access$1000(this.outer).clear();
        try {
            try {
                SecureChannel.access$500(this.outer).writeEcdhKey(SecureChannel.access$800(this.outer).encodePublicKey(1));
                SecureChannel.access$700(this.outer).onProgress(1, 36);
                if (SecureChannel.access$800(this.outer).getPeerPublicKey() == null) {
                    ECPublicKey deviceKey = EcKeys.toPublicKey(SecureChannel.access$500(this.outer).readEcdhKey());
                    SecureChannel.access$700(this.outer).onProgress(2, 36);
                    SecureChannel.access$800(this.outer).setPeerPublicKey(deviceKey);
                }
                byte[] challenge = SecureChannel.access$800(this.outer).deriveSharedSecret(SecureChannel.access$200(this.outer));
                SecureChannel.access$400(this.outer, SignatureUtil.randomBytes(8));
                byte[] encryptedChallenge = SignatureUtil.decrypt(challenge, SecureChannel.access$900(), SecureChannel.access$1100(this.outer));
                SecureChannel.access$500(this.outer).writeChallenge(encryptedChallenge);
                SecureChannel.access$700(this.outer).onProgress(3, 36);
                int length = SecureChannel.access$500(this.outer).getDataSize();
                Logger.warnLog(SecureChannel.access$600(), decode("", 0, "", '\0', "").intern().concat(String.valueOf(length)));
                SecureChannel.access$700(this.outer).onProgress(4, 36);
                byte[] aasBytes = SecureChannel.access$500(this.outer).getData(new Transport.ProgressCallback() {

                    @Override
                    public final void onProgress(int current, int total) {
                        SecureChannel.access$700(HandshakeTask.this.outer).onProgress(((int) ((((double) current) / ((double) total)) * 30.0d)) + 4, 36);
                    }
                });
                byte[] imdBytes = SignatureUtil.encrypt(challenge, SecureChannel.access$900(), aasBytes);
                String tag = SecureChannel.access$600();
                StringBuilder builder = new StringBuilder(decode("", -1695148110, "", '\0', "").intern());
                builder.append(ByteFormatter.format(imdBytes));
                Logger.warnLog(tag, builder.toString());
                SecureChannel.access$700(this.outer).onProgress(35, 36);
                TagParser dataParser = TagParser.forSpec(new TlvValue.LengthSpec(2, 4));
                ByteArrayInputStream stream = new ByteArrayInputStream(imdBytes);
                TlvValue value;
                while ((value = dataParser.readEntry(stream)) != null) {
                    SecureChannel.access$1000(this.outer).put(value.getTag(), value.getData());
                }
                SecureChannel.access$700(this.outer).onSuccess();
            } catch (Exception ex) {
                Logger.warnErrorLog(SecureChannel.access$600(), decode("", 0, "", '\ud873', "").intern(), ex);
                SecureChannel.access$700(this.outer).onError();
            }
        } finally {
            SecureChannel.access$1300(this.outer);
            ((HandlerThread) SecureChannel.access$1200(this.outer)).quit();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String data, int offset, String key, char keyMask, String state) {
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
            result[i] = (char) (dataChars[i] ^ keyCopy[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }
}
