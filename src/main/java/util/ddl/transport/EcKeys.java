/*
 * Creates secp256r1 key pairs and rebuilds a public key on the same curve from its 65-byte
 * uncompressed point, both through the standard JCA EC providers. newKeyPair supplies the pairs
 * that CryptoUtil keeps, and toPublicKey turns a raw peer point into a key on that same curve.
 */
package util.ddl.transport;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * Elliptic curve key helpers for the offline inspection key agreement (curve secp256r1).
 */
final class EcKeys {

    private EcKeys() {
    }

    /**
     * Creates a fresh key pair on the curve.
     */
    static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /**
     * Builds the public key from its uncompressed point: 0x04, then X and Y, each 32 bytes.
     */
    static ECPublicKey toPublicKey(byte[] encodedPoint) throws GeneralSecurityException {
        // Anything other than exactly 65 bytes starting with 0x04 is rejected, so a 33-byte
        // compressed point fails here with a GeneralSecurityException.
        if (encodedPoint == null || encodedPoint.length != 65 || encodedPoint[0] != 4) {
            throw new GeneralSecurityException();
        }
        // Signum 1 reads the 32 bytes as unsigned, so a first byte of 0x80 or above still gives a
        // positive coordinate.
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(encodedPoint, 1, 33));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(encodedPoint, 33, 65));
        // The curve parameters come from the provider by name rather than being written out here.
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec curve = parameters.getParameterSpec(ECParameterSpec.class);
        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), curve));
    }
}
