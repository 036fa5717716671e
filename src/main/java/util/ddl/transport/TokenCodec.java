/*
 * Creates random session key material and uses it to build and read envelopes. generateKeys must
 * run first: its SessionKeys result is the CryptoContext the other two methods require, and any
 * other context is refused. Both envelope methods unmask the key-encryption key and the long-term
 * key into fresh arrays. They wipe those arrays in a finally block, so the keys are cleared on
 * success and on failure alike. A built envelope is a DER SEQUENCE of the recipient part and the
 * encrypted part. Reading one takes a name from element 0 and an EncryptedContentInfo from element
 * 1.
 */
package util.ddl.transport;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;

/**
 * The engine of DdlSessions: session keys, and envelopes built and read with them
 * (the content as CmsKeyWrapper encrypts it, the session key wrapped for the recipient).
 */
final class TokenCodec {

    /**
     * VERSION goes to the SessionKeys constructor. KEY_LENGTH sets both the size of every random
     * value and the size of the all-zero IV.
     */
    private static final int VERSION = 1;
    private static final int KEY_LENGTH = 16;

    private TokenCodec() {
    }

    /**
     * Draws five separate 16-byte random values: one for the constructor and four for setKeys.
     * rotateToken is then called once before the context is handed out.
     */
    static CryptoContext generateKeys() throws SessionException {
        SecureRandom random = new SecureRandom();
        SessionKeys keys = new SessionKeys(VERSION, randomBytes(random));
        keys.setKeys(randomBytes(random), randomBytes(random), randomBytes(random), randomBytes(random));
        keys.rotateToken();
        return keys;
    }

    static Envelope createEnvelope(CryptoContext context, PublicKey destinationKey,
                                   String resourceLocator, byte[] content) throws SessionException {
        SessionKeys keys = toSessionKeys(context);
        CmsKeyWrapper wrapper = new CmsKeyWrapper();
        byte[] keyEncKey = keys.unmaskKeyEncKey();
        byte[] longTermKey = keys.unmaskLongTermKey();
        try {
            // The recipient part wraps the seed for destinationKey, using a 16-byte zero IV.
            DERSequence recipient = wrapper.wrapKeyForRecipient(destinationKey, keys.getSeed(), new byte[KEY_LENGTH]);
            DERSequence encrypted = wrapper.buildEncryptedContent(keyEncKey, keys.getSeed(), longTermKey, content, resourceLocator);
            byte[] envelope = new DERSequence(new ASN1Encodable[]{recipient, encrypted}).getEncoded();
            return new WrappedPayload(keys, envelope);
        } catch (SessionException e) {
            throw e;
        } catch (Exception e) {
            throw new SessionException(e.getMessage(), e);
        } finally {
            CryptoPrimitives.wipe(keyEncKey);
            CryptoPrimitives.wipe(longTermKey);
        }
    }

    /**
     * Reads an envelope of the form that buildEncryptedContent makes: the recipient name and the
     * encrypted content, whose key derives from the session keys.
     */
    static ParsedResponse parseEnvelope(byte[] envelope, CryptoContext context) throws SessionException {
        SessionKeys keys = toSessionKeys(context);
        byte[] keyEncKey = keys.unmaskKeyEncKey();
        byte[] longTermKey = keys.unmaskLongTermKey();
        // Declared outside the try so the finally block can reach it. It is still null when
        // reading fails before the key is derived.
        byte[] contentKey = null;
        try {
            // Only the first DER object is read, so any bytes after the outer SEQUENCE are
            // ignored.
            ASN1Sequence sequence = ASN1Sequence.getInstance(new ASN1InputStream(envelope).readObject());
            String name = DERUTF8String.getInstance(sequence.getObjectAt(0)).getString();
            EncryptedContentInfo info = EncryptedContentInfo.getInstance(sequence.getObjectAt(1));
            contentKey = CmsKeyWrapper.deriveContentKey(keyEncKey, keys.getSeed(), longTermKey);
            // Decrypts with the same 16-byte zero IV. The result still carries trailing padding.
            byte[] padded = CryptoPrimitives.getInstance().decrypt(contentKey, info.getEncryptedContent().getOctets(), new byte[KEY_LENGTH]);
            // the plain text is a DER octet string followed by padding
            ASN1Primitive data = new ASN1InputStream(padded).readObject();
            // The first DER object read is the content octet string, so the padding after it is
            // never read.
            return new WrappedKey(Algorithm.AES_128_CBC, name, ASN1OctetString.getInstance(data).getOctets());
        } catch (IOException | CryptoException | RuntimeException e) {
            throw new SessionException(e.getMessage(), e);
        } finally {
            CryptoPrimitives.wipe(keyEncKey);
            CryptoPrimitives.wipe(longTermKey);
            CryptoPrimitives.wipe(contentKey);
        }
    }

    private static SessionKeys toSessionKeys(CryptoContext context) throws SessionException {
        // instanceof is false for null, so a null context also ends here with a message-less
        // SessionException.
        if (!(context instanceof SessionKeys)) {
            throw new SessionException();
        }
        return (SessionKeys) context;
    }

    private static byte[] randomBytes(SecureRandom random) {
        byte[] bytes = new byte[KEY_LENGTH];
        random.nextBytes(bytes);
        return bytes;
    }
}
