/*
 * Builds DER structures for a recipient: an encrypted payload, and a small key structure encrypted
 * with the recipient's public key. deriveContentKey makes a 16-byte key with HMAC.
 * buildEncryptedContent encodes and pads the data, encrypts it, and pairs it with the user name.
 * wrapKeyForRecipient tags the key structure with a SHA-1 identifier of the recipient key. Every
 * constant string comes from decodeString or decodeStringAlt, which read and rewrite the static
 * phase and cursor fields. Each call therefore depends on the calls made before it, and the static
 * initializer must fill the tables before anything decodes.
 */
package util.ddl.transport;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERApplicationSpecific;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectKeyIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.digests.SHA1Digest;

final class CmsKeyWrapper {

    private static final ASN1ObjectIdentifier keyWrapOid;        

	private static final ASN1ObjectIdentifier aesCbcOid;

	private static final ASN1ObjectIdentifier contentOid;

	private static final ASN1ObjectIdentifier baseOid;

	private static final ASN1ObjectIdentifier recipientOid;

	/**
	 * Static and shared by every buildEncryptedContent call; the static initializer allocates it
	 * after all OIDs are built.
	 */
	private static final byte[] iv;
	
    private static final AlgorithmIdentifier keyWrapAlgorithm;

    static private int seed = 0;

    static private int cursor = 0;

    static private long mask = 0L;

    /**
     * Every assignment to phase or cursor adds an odd constant to the other, which is kept even,
     * and taking mod 128 preserves parity. From initKeyTable onward phase therefore stays odd,
     * which fixes the branch taken by both decoders.
     */
    static private int phase = 1;

    /**
     * Read only by decodeString, together with mask; both are set in initCharTable.
     */
    static private char[] charTable;

    static private byte[] keyTable;
    
	/**
	 * keyCipher serves wrapKeyForRecipient and contentCipher serves buildEncryptedContent, one
	 * pair per wrapper instance.
	 */
	private RsaCipher keyCipher = RsaCipher.getInstance();
	private CryptoPrimitives contentCipher = CryptoPrimitives.getInstance();

	static {
        // Both tables must be filled before the first decodeString call, because decoding reads
        // charTable, mask and the phase value that initKeyTable leaves behind.
        initCharTable();
        initKeyTable();

        ASN1ObjectIdentifier hashIdentifier = PKCSObjectIdentifiers.id_hmacWithSHA256;
        aesCbcOid = NISTObjectIdentifiers.id_aes128_CBC;
        // recipientOid and contentOid are branches of baseOid, so baseOid must be built first.
        baseOid = new ASN1ObjectIdentifier(decodeString(122, (char) 0, 17).intern());
        recipientOid = baseOid.branch(decodeString(139, (char) 45589, 7).intern());
        contentOid = baseOid.branch(decodeString(146, (char) 65407, 7).intern());
        keyWrapOid = new ASN1ObjectIdentifier(decodeString(153, (char) 37792, 20).intern());
        keyWrapAlgorithm = new AlgorithmIdentifier(keyWrapOid);
		iv = new byte[16];
        // cursor is even after the last decode, so adding 23 keeps phase odd for later instance
        // calls.
        phase = (cursor + 23) % 128;
    }

    // decodes a string from the character table; odd rounds leave the first character empty
    private static String decodeString(int offset, char key, int length) {
        // With phase odd, cursor is even, so the loop starts at index 0 and fills every character.
        // For example, phase 5 gives cursor 20 and then phase 27, so each call advances phase by
        // 22 mod 128.
        cursor = (phase + 15) % 128;
        char[] buffer = !(cursor % 2 == 0) ? new char[length] : new char[length];
        for (int i = !(cursor % 2 == 0) ? 1 : 0; i < length; i++) {
            // i * mask is a long, and the char cast keeps only its low 16 bits, so each position
            // gets its own mask-derived value as well as the per-call key.
            buffer[i] = (char) (charTable[offset + i] ^ (i * mask) ^ key);
        }
        String r = new String(buffer);
        phase = (cursor + 7) % 128;
        return r;
    }

    // decodes a string by summing the byte deltas of the key table
    private static String decodeStringAlt(short shift, int offset, int length) {
        // Because phase is odd, check is even and the else branch is taken. cursor is set here,
        // but the final check at the end only uses phase.
        int check = phase + 123;
        cursor = check % 128;
        byte[] k = keyTable;
        byte[] buffer;
        int key;
        int loc;
        int last;
        int step = 0;
        if (check % 2 != 0) {
            key = 54 / shift;
            loc = offset + 122;
            int size = 14 % length;
            buffer = new byte[size];
            last = size + 55;
            if (k == null) {
                step = key;
                key = last;
            }
        } else {
            // Here size = 26 - length and last = size - 1, so the loop writes exactly size bytes.
            // For example, length 10 yields 16 bytes at indices 0 to 15, read from keyTable
            // starting at 68 - offset.
            key = 110 - shift;
            loc = 68 - offset;
            int size = 26 - length;
            buffer = new byte[size];
            last = size - 1;
            if (k == null) {
                step = key;
                key = last;
            }
        }

        // While keyTable is set, the first byte is key itself. Each later byte is the previous
        // byte plus keyTable[loc] minus 3, and loc advances by one per byte.
        boolean pendingStep = k == null;
        int index = 0;
        while (true) {
            if (pendingStep) {
                key = key + step - 3;
                loc++;
            }
            buffer[index] = (byte) key;
            if (index == last) {
                break;
            }
            index++;
            step = k[loc];
            pendingStep = true;
        }

        // This String constructor takes a high byte of 0, so each byte b becomes the character b &
        // 0xff with no charset decoding.
        String r = new String(buffer, 0);
        // phase is unchanged inside this method and odd, so phase + 53 is even and the exception
        // branch is not reached.
        cursor = (phase + 53) % 128;
        if (cursor % 2 == 0) {
        } else {
            RuntimeException e = new NullPointerException();
            throw e;
        }
        return r;
    }

    private static void initCharTable() {
        charTable = new char[] { 'D', '\u2ce6', '\u597a', (char) -31244, (char) -19908, (char) -8496, '\u0b42',
                '\u37de', '\u644d', (char) -28461, (char) -17118, (char) -5651, '\u163a', '\u42b4', '\u6f16',
                (char) -25655, (char) -14318, (char) -2926, '\u215e', '\u4e6b', '\u7af9', (char) -22657,
                (char) -11274, (char) -10350, (char) -1234, (char) -29016, '\u5230', '\u65b7', '\u0901',
                (char) -9011, (char) -8190, (char) -19568, '\u4758', '\u6ae4', '\u3e64', (char) -15888,
                (char) -27277, (char) -18239, '\u4c4b', 'E', '\u2cf5', '\u597c', (char) -31238, (char) -19858,
                (char) -8573, '\u0b45', '\u37df', '\u6418', (char) -28451, (char) -17101, (char) -5724, '\u1638',
                '\u42bf', '\u6f0b', (char) -25721, (char) -14313, (char) -2857, '\u210d', '\u4e60', '\u7aff',
                (char) -22688, (char) -11277, 'N', '\u2cc6', '\u590f', (char) -31280, (char) -19889, (char) -8539,
                '\u0b26', '\u37b7', (char) -5975, (char) -15313, (char) -20047, 'e', '\u2cf5', '\u597c',
                (char) -31238, (char) -19858, (char) -8573, '\u0b43', '\u37df', '\u6418', (char) -28456,
                (char) -17117, (char) -5703, '\u1674', '\u42be', '\u6f0c', (char) -25718, (char) -14305,
                (char) -2925, '\u211b', '\u4e61', '\u7aac', (char) -22670, (char) -11286, 'H', '\u4959', '\u65c5',
                '\u1045', (char) -13138, (char) -1210, (char) -26629, '\u426e', '\u7efc', 'N', '\u2ce8', '\u592e',
                (char) -31258, (char) -19863, (char) -8512, '\u0b42', '\u3791', '\u6459', (char) -28461,
                (char) -17119, (char) -5726, '\u1626', '\u42b2', '\u6f16', (char) -25727, (char) -14307, '1',
                '\u2ca9', '\u593d', (char) -31301, (char) -19926, (char) -8563, '\u0b1b', '\u379f', '\u640c',
                (char) -28527, (char) -17033, (char) -5661, '\u1667', '\u42ea', '\u6f55', (char) -25635,
                (char) -14266, (char) -19930, (char) -24900, (char) -5334, '\u37ae', '8', '\u6c98', (char) -18162,
                (char) -180, (char) -11306, (char) -22976, '\u7ac4', '\u4d52', '\u21f2', (char) -2969,
                (char) -27759, (char) -16631, (char) -13668, '\u161b', '\u2184', '\u4d37', (char) -26438,
                (char) -23489, (char) -2135, '\u032e', '\u2ed5', '\u7a58', (char) -31296, (char) -11966,
                (char) -788, '\u0878', '\u5bfe', '\u6766', (char) -19728, (char) -8814 };
        // This 64-bit value is the mask that decodeString multiplies by the character index.
        mask = 8735671287037504647L;
    }

    private static void initKeyTable() {
        // Starting from phase 1, cursor is 72 (even), so the seed 161 branch runs.
        cursor = (phase + 71) % 128;
        if (cursor % 2 != 0) {
            seed = 21342;
            keyTable = new byte[] { (byte) 27, (byte) 184, (byte) 43,
                    (byte) 62, (byte) 250, (byte) 22, (byte) 255, (byte) 209,
                    (byte) 58, (byte) 254, (byte) 244, (byte) 17, (byte) 250,
                    (byte) 24, (byte) 238, (byte) 208, (byte) 72, (byte) 245,
                    (byte) 1, (byte) 21, (byte) 0, (byte) 250, (byte) 14,
                    (byte) 8, (byte) 184, (byte) 40, (byte) 21, (byte) 1,
                    (byte) 21, (byte) 0, (byte) 246, (byte) 240, (byte) 18,
                    (byte) 16, (byte) 249, (byte) 14, (byte) 1, (byte) 1,
                    (byte) 18, (byte) 212, (byte) 44, (byte) 248, (byte) 15,
                    (byte) 248, (byte) 4, (byte) 2, (byte) 250, (byte) 24,
                    (byte) 238, (byte) 208, (byte) 72, (byte) 245, (byte) 1,
                    (byte) 21, (byte) 0, (byte) 250, (byte) 14, (byte) 8,
                    (byte) 184, (byte) 37, (byte) 40, (byte) 240, (byte) 13,
                    (byte) 0, (byte) 253, (byte) 235, (byte) 29, (byte) 23,
                    (byte) 1, (byte) 18, (byte) 216, (byte) 40, (byte) 8,
                    (byte) 4, (byte) 240, (byte) 16, (byte) 248, (byte) 5 };

        } else {
            seed = 161;
            keyTable = new byte[] { (byte) 27, (byte) 184, (byte) 43,
                    (byte) 62, (byte) 250, (byte) 22, (byte) 255, (byte) 209,
                    (byte) 58, (byte) 254, (byte) 244, (byte) 17, (byte) 250,
                    (byte) 24, (byte) 238, (byte) 208, (byte) 72, (byte) 245,
                    (byte) 1, (byte) 21, (byte) 0, (byte) 250, (byte) 14,
                    (byte) 8, (byte) 184, (byte) 40, (byte) 21, (byte) 1,
                    (byte) 21, (byte) 0, (byte) 246, (byte) 240, (byte) 18,
                    (byte) 16, (byte) 249, (byte) 14, (byte) 1, (byte) 1,
                    (byte) 18, (byte) 212, (byte) 44, (byte) 248, (byte) 15,
                    (byte) 248, (byte) 4, (byte) 2, (byte) 250, (byte) 24,
                    (byte) 238, (byte) 208, (byte) 72, (byte) 245, (byte) 1,
                    (byte) 21, (byte) 0, (byte) 250, (byte) 14, (byte) 8,
                    (byte) 184, (byte) 37, (byte) 40, (byte) 240, (byte) 13,
                    (byte) 0, (byte) 253, (byte) 235, (byte) 29, (byte) 23,
                    (byte) 1, (byte) 18, (byte) 216, (byte) 40, (byte) 8,
                    (byte) 4, (byte) 240, (byte) 16, (byte) 248, (byte) 5 };

        }

        // 72 + 61 = 133, which is 5 mod 128. phase is odd, so initialization continues; this is
        // the source of the odd-phase invariant.
        phase = (cursor + 61) % 128;
        if (phase % 2 == 0) {
            RuntimeException e = new NullPointerException();
            throw e;
        }

    }

    CmsKeyWrapper() { }

    // The content key: HMAC-SHA256 with longTermKey over 01 01 00 | keyEncKey | salt
    static byte[] deriveContentKey(byte[] keyEncKey, byte[] salt, byte[] longTermKey) {
        // three header bytes followed by keyEncKey and salt
        byte[] additionalData = new byte[salt.length + 3 + keyEncKey.length];
        // With a 16-byte keyEncKey and an 8-byte salt, the input is 27 bytes: the header at 0–2,
        // keyEncKey at 3–18 and salt at 19–26. A null argument fails at its length read.
        additionalData[0] = 1;
        additionalData[1] = 1;
        additionalData[2] = 0;
        System.arraycopy(keyEncKey, 0, additionalData, 3, keyEncKey.length);
        System.arraycopy(salt, 0, additionalData, 3 + keyEncKey.length, salt.length);

		// longTermKey is the HMAC key and additionalData is the message. If the output is shorter
		// than 16 bytes, the copy below throws.
		byte[] message = CryptoPrimitives.hmacSha256(longTermKey, additionalData);
		// the first 16 bytes of the derived value form the content key
		byte[] contentKey = new byte[16];
		System.arraycopy(message, 0, contentKey, 0, contentKey.length);
		// The full HMAC output is wiped as soon as its first 16 bytes are copied, leaving
		// contentKey as the only copy returned.
		CryptoPrimitives.wipe(message);
		return contentKey;
    }

    /**
     * Returns SEQUENCE { UTF8 user, EncryptedContentInfo }. The content key comes from
     * deriveContentKey, and the ciphertext covers the DER octet-string encoding of data.
     */
    final DERSequence buildEncryptedContent(byte[] keyEncKey, byte[] salt,
            byte[] longTermKey, byte[] data, String user)
            throws CryptoException, InvalidKeyException,
            NoSuchAlgorithmException, SessionException {

        DERUTF8String recipientName = new DERUTF8String(user);
		byte[] contentKey = deriveContentKey(keyEncKey, salt, longTermKey);
		byte[] message;

		DEROctetString derData = new DEROctetString(data);
		try {
			// The encoding-name overload of getEncoded can throw IOException, which is reported as
			// a SessionException.
			message = derData.getEncoded(decodeString(70, '\ue8ed', 3).intern());
		} catch (IOException e1) {
			throw new SessionException(decodeString(73, (char) 0, 24).intern());
		}

		Object paddingInst;
		try {
			String spec = decodeString(97, '\u490a', 8).intern();
			try {
				// Calls a static one-String method on a class looked up by decoded name, passing
				// spec. Its return value is the object later used to fill the padding.
				Class<?> className = Class.forName(decodeStringAlt((byte) keyTable[44], (byte) 56, (byte) keyTable[20]));
				paddingInst = className.getMethod(decodeStringAlt((byte) -keyTable[34], (byte) keyTable[20], (byte) keyTable[42]), String.class)
						.invoke(null, spec);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				// Typing sneakyThrow as NoSuchAlgorithmException lets the outer catch accept a
				// reflected failure and turn it into a SessionException. getCause unwraps the
				// exception thrown by the invoked method.
				throw CmsKeyWrapper.<NoSuchAlgorithmException>sneakyThrow(cause != null ? cause : e);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new SessionException(decodeString(105, (char) 0, 17).intern());
		}

		// pad up to the next 16-byte boundary, or a full block for empty data
		int paddingLength = 16;
		int length = message.length;
		if (length == 0) {
			phase = (cursor + 73) % 128;
		} else {
			// For example, a 37-byte encoding gives ceil(2.3125) * 16 - 37 = 11 padding bytes,
			// while a 32-byte encoding gives 0 and is copied as is.
			paddingLength = (int) Math.ceil((double) length / 16) * 16 - length;
		}

		byte[] paddedData;
		if (paddingLength != 0) {
			paddedData = new byte[message.length + paddingLength];
			byte[] padding = new byte[paddingLength];
			phase = (cursor + 115) % 128;
			try {
				Class<?> className = Class.forName(decodeStringAlt((byte) keyTable[44], (byte) 56, (byte) keyTable[20]));
				// Calls a one-argument byte[] instance method on paddingInst with the fresh
				// padding array. Whatever that method writes into the array is appended after the
				// message.
				className.getMethod(decodeStringAlt((byte) keyTable[20], (byte) (keyTable[20] | 64), (byte) keyTable[11]), byte[].class)
						.invoke(paddingInst, (Object) padding);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				throw sneakyThrow(cause != null ? cause : e);
			}
			System.arraycopy(message, 0, paddedData, 0, message.length);
			System.arraycopy(padding, 0, paddedData, message.length,
			        padding.length);
		} else {
			cursor = (phase + 73) % 128;
			// When the length is already a multiple of 16, a copy is encrypted, so message is
			// never handed to the cipher itself.
			paddedData = message.clone();
		}

		// Every call uses the same static iv field together with the freshly derived contentKey.
		message = contentCipher.encrypt(contentKey, paddedData, iv);
		
		// EncryptedContentInfo
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(aesCbcOid);
		// The algorithm identifier names AES-128-CBC and contentOid labels the content;
		// recipientName goes first.
		return new DERSequence(
				new ASN1Encodable[] { 
						recipientName,
						new EncryptedContentInfo(contentOid, algorithm,
								new DEROctetString(message)) });
    }

    /**
     * The iv parameter shadows the static field. Here it is only embedded in the encrypted
     * structure alongside crlHash and is not used to encrypt anything.
     */
    final DERSequence wrapKeyForRecipient(PublicKey recipientKey, byte[] crlHash,
            byte[] iv) throws SessionException {

        byte[] recipientPublicKey = null;
        SubjectKeyIdentifier keyIdentifier = null; 
		DERApplicationSpecific wrappedKey = null; 
		DEROctetString derKeyEnc = null;
		Object keySpec;
        try {
        	// Invokes a no-argument method on recipientKey, found by decoded name. Its result must
        	// be something ASN1Sequence.getInstance accepts as a SubjectPublicKeyInfo sequence.
        	Class<?> clz = Class.forName(decodeStringAlt((byte) keyTable[44], (byte) keyTable[5], (byte) -keyTable[64]));
        	keySpec = clz.getMethod(decodeStringAlt((byte) -keyTable[34], (byte) ((byte) -keyTable[34] | 24), (byte) keyTable[33]), (Class<?>[]) null)
        			.invoke(recipientKey, (Object[]) null);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
        // Only the subject public key bit-string contents are kept, not the algorithm identifier
        // around them.
        recipientPublicKey = new SubjectPublicKeyInfo(
				ASN1Sequence.getInstance(keySpec)).getPublicKeyData()
				.getBytes();
        
        if ( recipientPublicKey != null ) {
            // The SHA-1 digest of those key bytes gives a 20-byte SubjectKeyIdentifier.
            SHA1Digest digest = new SHA1Digest();
            digest.update(recipientPublicKey, 0, recipientPublicKey.length);
            byte[] resBuf = new byte[digest.getDigestSize()];
            digest.doFinal(resBuf, 0);
            keyIdentifier = new SubjectKeyIdentifier(resBuf);
        } else {
            throw new IllegalArgumentException(decodeString(0, (char) 0, 23).intern());
        }

        DEROctetString derCrl = new DEROctetString(crlHash);
        DEROctetString derIv = new DEROctetString(iv);
        try {
            // This produces a constructed [APPLICATION 2] wrapper around SEQUENCE { crlHash, iv },
            // in that order.
            wrappedKey = new DERApplicationSpecific(true, 2,
                    new DERSequence(new ASN1Encodable[] { derCrl, derIv }));
        } catch (IOException e) {
            throw new SessionException(decodeString(23, '\ud7c7', 16).intern(), e);
        }
        
        phase = (cursor + 119) % 128;
        byte[] encryptedKey = null;
        try {
        	// The DER encoding of the wrapper is encrypted with keyCipher under recipientKey. Any
        	// failure becomes a SessionException.
        	encryptedKey = keyCipher.encrypt(recipientKey,
        			wrappedKey.getEncoded());
        } catch (Exception e) {
            throw new SessionException(decodeString(39, (char) 0, 31).intern());            
        }
       
        derKeyEnc = new DEROctetString(encryptedKey);

        // Returns SEQUENCE { key identifier, EncryptedContentInfo(recipientOid, keyWrapAlgorithm,
        // encrypted key) }.
        return new DERSequence(new ASN1Encodable[] {
                keyIdentifier,
                new EncryptedContentInfo(recipientOid, keyWrapAlgorithm,
                        derKeyEnc) });
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown is rethrown unchanged whatever its type. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
