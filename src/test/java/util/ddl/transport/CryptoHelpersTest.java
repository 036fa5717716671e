/*
 * Checks the crypto helpers against the JDK and against each other. AesCipher must round-trip and
 * must honour a key offset and length. PBKDF2 and HMAC-SHA256 must match the JDK providers byte
 * for byte. An envelope's encrypted content must decrypt with plain AES/CBC/NoPadding using the
 * derived content key. It must also match what TokenCodec.parseEnvelope returns for the same
 * session keys.
 */
package util.ddl.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.cms.EncryptedContentInfo;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {

    @Test
    public void aesRoundTripsAndUsesTheKeyWindow() throws Exception {
        byte[] key = new byte[32];
        // Every byte of the key is 7.
        Arrays.fill(key, (byte) 7);
        byte[] iv = new byte[16];
        byte[] data = "licence data".getBytes();
        byte[] encrypted = AesCipher.encryptAll(key, data, iv);
        assertFalse(Arrays.equals(data, encrypted));
        assertArrayEquals(data, AesCipher.decryptAll(key, encrypted, iv));
        // the second half of the key, read through its offset
        byte[] window = AesCipher.encrypt(key, 16, 16, data, iv);
        assertArrayEquals(AesCipher.encryptAll(Arrays.copyOfRange(key, 16, 32), data, iv), window);
    }

    @Test
    public void pbkdf2AndHmacMatchTheJdk() throws Exception {
        byte[] salt = "salt".getBytes();
        // 1000 iterations and 256 bits give the 32 bytes checked at the end of the test.
        byte[] derived = KeyDerivation.deriveKey("password".getBytes(), salt, 1000, 256);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 1000, 256)).getEncoded();
        assertArrayEquals(expected, derived);

        byte[] key = "k".getBytes();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        assertArrayEquals(mac.doFinal("data".getBytes()), CryptoPrimitives.hmacSha256(key, "data".getBytes()));
        assertTrue(derived.length == 32);
    }

    @Test
    public void envelopeContentIsAesCbcEncryptedAndReadBack() throws Exception {
        // The cast holds because generateKeys returns a SessionKeys.
        SessionKeys keys = (SessionKeys) TokenCodec.generateKeys();
        byte[] content = "licence content".getBytes();
        // Element 1 of this sequence is the EncryptedContentInfo, the same position parseEnvelope
        // reads.
        byte[] envelope = new CmsKeyWrapper().buildEncryptedContent(keys.unmaskKeyEncKey(), keys.getSeed(),
                keys.unmaskLongTermKey(), content, "reader").getEncoded();
        byte[] encrypted = EncryptedContentInfo.getInstance(ASN1Sequence.getInstance(envelope).getObjectAt(1))
                .getEncryptedContent().getOctets();
        byte[] contentKey = CmsKeyWrapper.deriveContentKey(keys.unmaskKeyEncKey(), keys.getSeed(), keys.unmaskLongTermKey());
        // NoPadding is used because the plain text carries its own padding after the DER object.
        // Only the first object is then parsed.
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new IvParameterSpec(new byte[16]));
        // the plain text is the content as a DER octet string, then padding
        byte[] plain = aes.doFinal(encrypted);
        assertArrayEquals(content, ASN1OctetString.getInstance(new ASN1InputStream(plain).readObject()).getOctets());
        assertArrayEquals(content, TokenCodec.parseEnvelope(envelope, keys).getPayload());
    }
}
