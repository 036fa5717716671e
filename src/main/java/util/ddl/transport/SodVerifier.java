/*
 * Checks a signed security object in two ways: the constructor parses CMS signed data from a copy
 * of the input and rejects it unless its content-type OID equals an expected value.
 * verifySignerCertificate checks each signer's signature with its embedded certificate, then tests
 * that certificate against caller-supplied trusted certificates through reflective calls.
 * verifyDataGroupHashes parses the signed content as an LDS security object and compares each
 * listed data group hash with a digest of the caller's bytes for that group. Log text, the
 * expected OID and reflective class and method names come from decodeText and decodeString, which
 * read static tables that the static initializer must fill first.
 */
package util.ddl.transport;

import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.asn1.icao.DataGroupHash;
import org.spongycastle.asn1.icao.LDSSecurityObject;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.operator.DefaultAlgorithmNameFinder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.util.Store;

/**
 * Class for parsing the SOD.<br/>
 * <br/>
 */
public class SodVerifier {

    /**
     * Log tag, assigned in the static initializer to the simple class name.
     */
    private static final String TAG;

    /**
     * Delta table read by decodeString; null until initKeyBytes runs, so every decodeString call
     * depends on the static initializer having run.
     */
    private static byte[] keyBytes;
    private static int seed = 0;
    /**
     * Source table for decodeText, filled by initEncodedChars together with xorKey.
     */
    private static char[] encodedChars;
    // state of the opaque branch checks spread through this class
    private static int flowCounter = 0;
    /**
     * Together with flowCounter, rewritten throughout as (other value + constant) % 128, which
     * keeps both in the range 0 to 127.
     */
    private static int flowSeed = 1;
    /**
     * Mixed with each character's position in decodeText; set only by initEncodedChars.
     */
    private static long xorKey;
    /**
     * Parsed once by the constructor and only read afterwards by both verify methods.
     */
    private final CMSSignedData signedData;

    public SodVerifier(byte[] sod) throws CMSException {
        // Parsing a clone means later changes to the caller's array cannot alter the parsed data.
        signedData = new CMSSignedData(sod.clone());

        // The decoded constant is the receiver of equals, so a null OID compares unequal and leads
        // to the exception instead of a NullPointerException; the message is a decoded prefix
        // followed by the actual OID.
        if (!decodeText(0, 14, (char) 49352).intern().equals(signedData.getSignedContentTypeOID())) {
            throw new CMSException(new StringBuilder(decodeText(14, 60, (char) 0).intern()).append(signedData
                    .getSignedContentTypeOID()).toString());
        }
    }

    // Builds a string from keyBytes, starting at the given value and adding key deltas step by step.
    private static String decodeString(byte lengthBase, int start, short keyOffset) {
        // The table is read from index 106 - keyOffset onward, one delta per output byte after the
        // first.
        int index = 105 - keyOffset;
        byte[] key = keyBytes;
        // The output length is 30 - lengthBase, so lengthBase must be below 30 for at least one
        // byte to exist.
        int length = 30 - lengthBase;
        byte[] out = new byte[length];
        int pos = -1;
        int last = length - 1;
        int value = index;
        int delta = 0;
        boolean write;
        if (key != null) {
            // The first output byte is start + 100; each later byte is the previous one plus the
            // next table delta minus 3, e.g. start 5 gives 105, and a delta of 10 then gives 112.
            value = start + 100;
            write = true;
        } else {
            int check = flowCounter + 47;
            flowSeed = check % 128;
            if (check % 2 == 0) {
                throw new NullPointerException();
            }
            delta = last;
            write = false;
        }
        while (true) {
            if (write) {
                pos++;
                out[pos] = (byte) value;
                index++;
                if (pos == last) {
                    // This String constructor uses 0 as the high byte, so each byte becomes a char
                    // from 0 to 255 and negative bytes map to their unsigned value.
                    return new String(out, 0);
                }
                // Loads the delta that the alternate branch adds, less 3, before the next byte is
                // written.
                delta = key[index];
                write = false;
            } else {
                value = value + delta - 3;
                flowCounter = (flowSeed + 63) % 128;
                write = true;
            }
        }
    }

    // Decodes a string from encodedChars with the xor key.
    private static String decodeText(int offset, int length, char key) {
        // The result always has exactly length chars; callers take consecutive slices of the
        // table, e.g. offset 74 with length 13 covers indices 74 to 86 and the next slice starts
        // at 87.
        char[] out = new char[length];
        int branch = flowCounter + 109;
        flowSeed = branch % 128;
        int pos = 0;
        while (pos < length) {
            int check = flowSeed + 39;
            flowCounter = check % 128;
            if (check % 2 != 0) {
                out[pos] = (char) (int) ((((long) encodedChars[offset >>> pos]) - (((long) pos) + xorKey)) % key);
                pos += 110;
            } else {
                // Each char is the table char XORed with the low 16 bits of pos * xorKey and with
                // key; at pos 0 the product is 0, so the first char is just table[offset] ^ key,
                // and a key of 0 leaves only the position mix.
                out[pos] = (char) (((encodedChars[offset + pos] ^ (((long) pos) * xorKey)) ^ ((long) key)));
                pos++;
            }
        }
        return new String(out);
    }

    /**
     * Must run before any decodeText call, because it sets both the table and xorKey that decoding
     * reads.
     */
    static void initEncodedChars() {
        encodedChars = new char[]{(char) -16134, '\u1d87', '\u7a38', '\u58d8', (char) -19102, (char) -28132,
                (char) -3907, (char) -12967, '\u2bee', '\u0890', '\u652c', '\u43d2', (char) -24470, (char) -748, 'W',
                (char) -8941, (char) -17747, (char) -26547, '\u75e3', '\u52c5', '\u3035', '\u0dce', (char) -5265,
                (char) -14329, (char) -23121, (char) -31921, '\u60ac', '\u3d8e', '\u1b21', (char) -1855,
                (char) -10652, (char) -19692, (char) -28484, '\u6e47', '\u4bb4', '\u2881', '\u062f', (char) -7225,
                (char) -16003, (char) -24999, '\u7b95', '\u5972', '\u36d8', '\u13dc', (char) -3714, (char) -12550,
                (char) -21416, (char) -30223, '\u6687', '\u4420', '\u21d0', (char) -160, (char) -9214, (char) -17945,
                (char) -26854, '\u74a7', '\u51d8', '\u2f78', '\u0c82', (char) -5572, (char) -14499, (char) -23303,
                (char) -32226, '\u5fa0', '\u3cdc', '\u1a62', (char) -2150, (char) -10972, (char) -19878,
                (char) -28681, '\u6d5f', '\u4af6', '\u278e', '\u057b', (char) -23120, '\u78f7', '\u1f43', '\u3da4',
                (char) -12258, (char) -2192, (char) -27172, (char) -22473, '\u4e9a', '\u6dee', '\\', '\u26f8',
                (char) -15011, (char) -7479, '\u3faa', '\u5840', '\u7abb', (char) -26801, (char) -20355,
                (char) -11580, (char) -4309, '\u098d', '\u2ae7', '\u4745', '\u61e0', (char) -32251, (char) -8321,
                (char) -1659, '\u1a30', '\u3489', '\u51ef', '\u724a', (char) -29524, (char) -22246, (char) -13702,
                (char) -7011, '\u011f', '\u23b2', '\u7cb2', (char) -26349, '"', '"', (char) -8895, (char) -17749,
                (char) -26544, '\u75a4', '\u528b', '\u3029', '\u0dd3', (char) -5336, (char) -14310, (char) -23133,
                (char) -31924, '\u60e2', '\u3d88', '\u1b2a', (char) -1905, (char) -10638, (char) -19704,
                (char) -28430, '\u6e52', '\u4bb4', '\u2881', '\u0624', (char) -7230, (char) -16021, (char) -25075,
                '\u7bbf', '\u595f', '\u36bc', '\u13be', (char) -3809, '\u0d10', (char) -12186, (char) -18491,
                (char) -27335, '\u7883', '\u5fb0', '\u3d45', '\u00b7', (char) -6641, (char) -14987, (char) -22311,
                (char) -29145, '\u6d90', '\u30f6', '\u165c', (char) -2566, (char) -9450, (char) -16787,
                (char) -25152, '\u6328', '\u4680', '\u25f4', '\u0b56', (char) -4432, (char) -13304, 'D',
                (char) -8922, (char) -17694, (char) -26605, '\u75fc', (char) -20770, '\u73f2', '\u1455', '\u36ae',
                (char) -9463, (char) -910, (char) -24874, (char) -23746, '\u45d6', '\u66ba', '\u0b14', '\u2da6',
                (char) -12775, (char) -27782, (char) -19008, '\u5621', '\u7887', '\u1de1', '\u3e4b', (char) -16147,
                (char) -6910, (char) -31126, (char) -22309, '\u4d21', '\u6fc6', '\u30e4', (char) -10932,
                (char) -2144, (char) -26623, (char) -17048, 'W', (char) -8941, (char) -17747, (char) -26547,
                '\u75e3', '\u52c5', '\u302e', '\u0dc6', (char) -5253, (char) -14335, (char) -23062, (char) -31934,
                '\u60e2', '\u3dcd', '\u1b0a', (char) -1816, (char) -10704, (char) -19647, (char) -28502, 'C',
                (char) -8946, (char) -17744, (char) -26543, '\u75e1', '\u5286', '\u3032', '\u0d87', (char) -5280,
                (char) -14328, (char) -23111, (char) -31933, '\u60ac', '\u3d84', '\u1b20', (char) -1905,
                (char) -10668, (char) -19658, (char) -28430, '\u6e03', '\u4bec', 'E', (char) -8941, (char) -17744,
                (char) -26548, '\u75f6', '\u52c5', '\u3025', '\u0dcf', (char) -5267, (char) -14326, (char) -23135,
                (char) -31934, '\u60e2', '\u3d8a', '\u1b6e', (char) -1796, (char) -10657, (char) -19659,
                (char) -28430, '\u6e5b', '\u4bf5', '\u2886', '\u063e', (char) -7214, (char) -16021};
        // A long, so pos * xorKey in decodeText is computed in 64 bits before truncation to char.
        xorKey = 7717488295432215905L;
    }

    /**
     * Fills keyBytes whichever parity of flowSeed + 105 is seen, and records seed from the same
     * parity: 233 when even, 28092 when odd.
     */
    private static void initKeyBytes() {
        int branch = flowSeed + 105;
        flowCounter = branch % 128;
        keyBytes = branch % 2 == 0 ? new byte[]{55, -26, 11, 69, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72,
                34, 27, 17, 3, -15, 9, 1, -30, 40, 1, 1, 17, 4, 8, 1, 1, 17, 4, -14, 16, -6, 0, 22, -6, 24, -18, -48,
                72, -11, 1, 21, 0, -6, 14, 8, -72, 37, 40, -16, 13, 0, -3, -21, 29, 23, 1, 18, -33, 40, -16, 13, 0, -3,
                -21, 29, 23, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 56, 5, 16, 5, -67, 24, 37, 16, 5, -8,
                0, 6, -3, 1, 22, -12, -10, 17, -11, 18, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5} : new byte[]{55, -26,
                11, 69, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 34, 27, 17, 3, -15, 9, 1, -30, 40, 1, 1,
                17, 4, 8, 1, 1, 17, 4, -14, 16, -6, 0, 22, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 37, 40,
                -16, 13, 0, -3, -21, 29, 23, 1, 18, -33, 40, -16, 13, 0, -3, -21, 29, 23, -6, 24, -18, -48, 72, -11, 1,
                21, 0, -6, 14, 8, -72, 56, 5, 16, 5, -67, 24, 37, 16, 5, -8, 0, 6, -3, 1, 22, -12, -10, 17, -11, 18, 1,
                18, -40, 40, 8, 4, -16, 16, -8, 5};
        seed = branch % 2 == 0 ? 233 : 28092;
        int check = flowCounter + 79;
        flowSeed = check % 128;
        if (check % 2 == 0) {
            int trap = 50 / 0;
        }
    }

    /**
     * Returns true as soon as one signer both verifies against its own certificate and passes the
     * reflective check against some trusted certificate; returns false when every signer has been
     * tried without that.
     */
    public boolean verifySignerCertificate(List<X509Certificate> trustedCerts) {
        try {
            Store certStore = signedData.getCertificates();
            Iterator it = signedData.getSignerInfos().getSigners().iterator();
            flowSeed = (flowCounter + 67) % 128;
            while (true) {
                if (!it.hasNext()) {
                    return false;
                }
                SignerInformation signer = (SignerInformation) it.next();
                // Certificates are looked up in the signed data's own store by the signer's
                // identifier, so a signer without an embedded certificate is never verified.
                Iterator matches = certStore.getMatches(signer.getSID()).iterator();
                if (!matches.hasNext()) {
                    // the signer's certificate is not in the signed data
                    continue;
                }
                // Only the first matching certificate for a signer is used.
                X509CertificateHolder certificateHolder = (X509CertificateHolder) matches.next();
                X509Certificate signerCert = new JcaX509CertificateConverter().getCertificate(certificateHolder);
                // A false result skips the trusted-list loop and moves on to the next signer.
                boolean verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert));
                if (verified) {
                    flowSeed = (flowCounter + 115) % 128;
                    Iterator<X509Certificate> trustedCertificateIterator = trustedCerts.iterator();
                    while (true) {
                        if (!trustedCertificateIterator.hasNext()) {
                            // Reached when trustedCerts is empty or none matched; the signer's
                            // subject is logged and the outer loop continues with the next signer.
                            Logger.traceLog(TAG, new StringBuilder(decodeText(74, 13, (char) 42483).intern())
                                    .append(signerCert.getSubjectDN())
                                    .append(decodeText(115, 31, (char) 0).intern()).toString());
                            break;
                        }
                        X509Certificate tCert = trustedCertificateIterator.next();
                        Object trustedCertProperty;
                        try {
                            // Reads a value from the trusted certificate through a no-argument
                            // method found by name at run time; that value is the single argument
                            // passed to the signer certificate below.
                            trustedCertProperty = Class
                                    .forName(decodeString(keyBytes[12], keyBytes[97], (byte) -keyBytes[64]))
                                    .getMethod(decodeString(keyBytes[63], keyBytes[20], (byte) 44), (Class<?>[]) null)
                                    .invoke(tCert, (Object[]) null);
                        } catch (Throwable t) {
                            // The cause of a reflective failure is preferred so the invoked
                            // method's own exception surfaces; lookup failures have no cause and
                            // are rethrown as is.
                            Throwable cause = t.getCause();
                            throw sneakyThrow(cause != null ? cause : t);
                        }
                        try {
                            // The check passes when this one-argument call returns without
                            // throwing; its return value is ignored.
                            Class.forName(decodeString(keyBytes[12], keyBytes[97], (byte) -keyBytes[64]))
                                    .getMethod(decodeString(keyBytes[5], keyBytes[63], (byte) (keyBytes[8] - 1)),
                                            Class.forName(decodeString((byte) (keyBytes[15] - 1), keyBytes[97],
                                                    (byte) 66)))
                                    .invoke(signerCert, trustedCertProperty);
                        } catch (Throwable t) {
                            // An Exception from the call means this trusted certificate does not
                            // match, while an Error still propagates.
                            Throwable cause = t.getCause() != null ? t.getCause() : t;
                            if (cause instanceof Exception) {
                                // this trusted certificate does not match, try the next one
                                continue;
                            }
                            throw sneakyThrow(cause);
                        }
                        try {
                            // If building or writing this log message throws an Exception, the
                            // match is dropped and the loop moves on to the next trusted
                            // certificate.
                            Logger.warnLog(TAG, new StringBuilder(decodeText(74, 13, (char) 42483).intern())
                                    .append(signerCert.getSubjectDN())
                                    .append(decodeText(87, 27, (char) 58091).intern())
                                    .append(tCert.getSubjectDN())
                                    .append(decodeText(114, 1, (char) 0).intern()).toString());
                            return true;
                        } catch (Exception e) {
                            // keep checking the remaining trusted certificates
                        }
                    }
                }
            }
        } catch (CMSException | OperatorCreationException | CertificateException e) {
            // Exceptions of these types that are rethrown through sneakyThrow are also caught
            // here; any other rethrown throwable propagates to the caller.
            Logger.warnErrorLog(TAG, decodeText(146, 25, (char) 3445).intern(), e);
            return false;
        }
    }

    /**
     * dgsFromDlib maps the key computed below to the raw bytes of each data group; the result is
     * true only if every group that is present hashes to the value stored in the security object.
     */
    public boolean verifyDataGroupHashes(SparseArray<byte[]> dgsFromDlib) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // The encapsulated content is copied into memory so that it can be parsed as an LDS
            // security object.
            signedData.getSignedContent().write(bOut);
            LDSSecurityObject securityObject = LDSSecurityObject.getInstance(bOut.toByteArray());
            // The digest algorithm named in the security object is used for every group.
            String digestAlgorithmName = new DefaultAlgorithmNameFinder()
                    .getAlgorithmName(securityObject.getDigestAlgorithmIdentifier());

            Object digestObj;
            try {
                // Obtains a digest object from a static factory method called reflectively with
                // the algorithm name.
                digestObj = Class.forName(decodeString(keyBytes[20], keyBytes[97], (byte) (keyBytes[97] | 0x60)))
                        .getMethod(decodeString((byte) (keyBytes[63] + 1), keyBytes[20], keyBytes[12]), String.class)
                        .invoke(null, digestAlgorithmName);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                // The explicit type argument makes the compiler treat NoSuchAlgorithmException as
                // thrown here, which keeps its catch clause below legal.
                throw SodVerifier.<NoSuchAlgorithmException>sneakyThrow(cause != null ? cause : t);
            }

            for (DataGroupHash dg : securityObject.getDatagroupHash()) {
                flowCounter = (flowSeed + 25) % 128;
                // The group number's decimal digits are reread as hexadecimal and offset by 32512;
                // group 11 becomes 0x11 = 17, then 32529, and group 1 becomes 32513.
                int dgNum = Integer.parseInt(Integer.toString(dg.getDataGroupNumber(), 10), 16) + 32512;
                byte[] dgHashFromDlib = dgsFromDlib.get(dgNum);
                // A group absent from the caller's map is only logged, and it neither fails nor
                // ends the check.
                if (dgHashFromDlib == null) {
                    Logger.warnLog(TAG, new StringBuilder(decodeText(171, 5, (char) 0).intern())
                            .append(HexCodec.toPaddedHex(dgNum))
                            .append(decodeText(176, 30, (char) 44798).intern()).toString());
                } else {
                    try {
                        // A no-argument method is invoked on the shared digest object once per
                        // group, before that group's bytes are hashed.
                        Class.forName(decodeString(keyBytes[20], keyBytes[97], (byte) (keyBytes[97] | 0x60)))
                                .getMethod(decodeString((byte) (keyBytes[5] + 1), keyBytes[14], keyBytes[29]),
                                        (Class<?>[]) null)
                                .invoke(digestObj, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw sneakyThrow(cause != null ? cause : t);
                    }

                    byte[] dgHashCalculated;
                    try {
                        // Hashes the caller's bytes for this group with the digest object and
                        // returns the computed digest.
                        dgHashCalculated = (byte[]) Class
                                .forName(decodeString(keyBytes[20], keyBytes[97], (byte) (keyBytes[97] | 0x60)))
                                .getMethod(decodeString(keyBytes[5], keyBytes[12], (byte) (keyBytes[12] | 0x4c)),
                                        byte[].class)
                                .invoke(digestObj, new Object[]{dgHashFromDlib});
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw sneakyThrow(cause != null ? cause : t);
                    }
                    byte[] dgHashFromSod = dg.getDataGroupHashValue().getOctets();
                    // The comparison is byte by byte and also requires equal lengths.
                    if (Arrays.equals(dgHashCalculated, dgHashFromSod)) {
                        Logger.warnLog(TAG, new StringBuilder(decodeText(225, 21, (char) 0).intern())
                                .append(HexCodec.toPaddedHex(dgNum)).toString());
                    } else {
                        Logger.debugLog(TAG, new StringBuilder(decodeText(206, 19, (char) 0).intern())
                                .append(HexCodec.toPaddedHex(dgNum)).toString());
                        // The first mismatch ends the check, so later groups are not examined.
                        return false;
                    }
                    flowSeed = (flowCounter + 91) % 128;
                }
            }
            // Also reached when the security object lists no groups or when every listed group was
            // absent from the caller's map.
            return true;
        } catch (IOException | CMSException | NoSuchAlgorithmException e) {
            Logger.warnErrorLog(TAG, decodeText(246, 25, (char) 0).intern(), e);
            return false;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    static {
        // The tables are filled before TAG and before any instance exists, because the constructor
        // and both verify methods decode strings from them.
        initEncodedChars();
        initKeyBytes();
        TAG = SodVerifier.class.getSimpleName();
        int branch = flowSeed + 93;
        flowCounter = branch % 128;
        if ((branch % 2 != 0 ? (char) 14 : '>') != '>') {
            int trap = 87 / 0;
        }
    }
}
