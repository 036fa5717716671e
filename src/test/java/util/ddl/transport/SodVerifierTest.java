/*
 * Builds a real signed object in memory and checks SodVerifier against it. A self-signed CSCA
 * issues a document-signer certificate, and the signer signs a CMS structure wrapping an
 * LDSSecurityObject of SHA-256 data group hashes. The verifier must accept only the matching CSCA
 * and only unaltered data group bytes. An unrelated self-signed CSCA supplies the negative case
 * for the chain check.
 */
package util.ddl.transport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.icao.DataGroupHash;
import org.spongycastle.asn1.icao.LDSSecurityObject;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

@RunWith(RobolectricTestRunner.class)
public class SodVerifierTest {

    /**
     * Issues an X.509 certificate with serial one, valid from a minute before now to an hour
     * after, and signed SHA256withRSA by signer. Passing a key pair's own private key, with
     * subject equal to issuer, makes the certificate self-signed.
     */
    private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                new X500Name(subject), key).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    @Test
    public void signedSodPassesOnlyWithItsCscaAndItsDataGroups() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair csca = generator.generateKeyPair();
        KeyPair documentSigner = generator.generateKeyPair();
        KeyPair otherCsca = generator.generateKeyPair();
        X509Certificate cscaCert = certificate("CN=CSCA", csca.getPublic(), "CN=CSCA", csca.getPrivate());
        X509Certificate otherCscaCert = certificate("CN=Other", otherCsca.getPublic(), "CN=Other", otherCsca.getPrivate());
        // Issuer name and signing key both come from the CSCA, which lets verifySignerCertificate
        // succeed with cscaCert and fail with otherCscaCert.
        X509Certificate signerCert = certificate("CN=DS", documentSigner.getPublic(), "CN=CSCA", csca.getPrivate());

        byte[] dg1 = "data group one".getBytes();
        byte[] dg2 = "data group two".getBytes();
        byte[] dg16 = "data group sixteen".getBytes();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The hash entries use numbers 1, 2 and 16, each the SHA-256 digest of the matching byte
        // array, under the SHA-256 algorithm identifier the hashes are declared with.
        LDSSecurityObject lds = new LDSSecurityObject(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                new DataGroupHash[]{new DataGroupHash(1, new DEROctetString(sha256.digest(dg1))),
                        new DataGroupHash(2, new DEROctetString(sha256.digest(dg2))),
                        new DataGroupHash(16, new DEROctetString(sha256.digest(dg16)))});
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(documentSigner.getPrivate()), signerCert));
        CMSProcessableByteArray content = new CMSProcessableByteArray(new ASN1ObjectIdentifier("2.23.136.1.1.1"), lds.getEncoded());
        // without the signer's certificate in the signed data there is nothing to verify against
        assertFalse(new SodVerifier(cms.generate(content, true).getEncoded())
                .verifySignerCertificate(Collections.singletonList(cscaCert)));
        cms.addCertificates(new JcaCertStore(Collections.singletonList(signerCert)));
        // Passing true embeds the LDS content, so the encoded bytes carry the hash list as well as
        // its signature.
        byte[] sod = cms.generate(content, true).getEncoded();

        SodVerifier verifier = new SodVerifier(sod);
        assertTrue(verifier.verifySignerCertificate(Collections.singletonList(cscaCert)));
        assertFalse(verifier.verifySignerCertificate(Collections.singletonList(otherCscaCert)));

        SparseArray<byte[]> groups = new SparseArray<>();
        groups.put(0x7F01, dg1);
        groups.put(0x7F02, dg2);
        // Keys pair with hash numbers by their low byte read as two decimal digits: 0x7F01 goes
        // with 1 and 0x7F16 with 16. The passing assertion below depends on the verifier matching
        // them that way.
        groups.put(0x7F16, dg16);
        assertTrue(verifier.verifyDataGroupHashes(groups));
        // Changing either the last or the first group must fail. Each change is undone before the
        // next, so only one group differs at a time.
        groups.put(0x7F16, "changed".getBytes());
        assertFalse(verifier.verifyDataGroupHashes(groups));
        groups.put(0x7F16, dg16);
        groups.put(0x7F01, "changed".getBytes());
        assertFalse(verifier.verifyDataGroupHashes(groups));
    }
}
