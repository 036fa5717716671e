/*
 * Builds lists of authentication providers and reads data from them, turning a provider into its
 * received bytes by checking whether it is a response channel or a command channel. Both list
 * builders check the PIN provider first and the fingerprint provider second, so a list holding
 * both has the PIN provider at index zero. A lookup that throws DataStorageException is logged and
 * that provider is left out. Log and error texts come from unscramble.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProvider;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method in this class perform separate operation with various authentication methods.
 */
public class AuthProviders {

    /**
     * The four key chars are passed to TeaDecipher.teaDecrypt in the order keyPart4, keyPart1,
     * keyPart2, keyPart3, so changing any one of them changes every string unscramble returns.
     */
    private static char keyPart1 = 16658;
    private static char keyPart2 = 7290;
    private static char keyPart3 = 33095;
    private static char keyPart4 = 63240;

    /**
     * Works only for ResponseChannel or CommandChannel, and the PIN attempts are reset only when
     * receive returns without throwing.
     */
    static DdlByteArray extractBytes(final AuthenticationProvider authenticationProvider) throws AbstractDdlException {
        final DdlByteArray bytes;
        if (authenticationProvider instanceof ResponseChannel) {
            bytes = ((ResponseChannel) authenticationProvider).receive();
        } else if (authenticationProvider instanceof CommandChannel) {
            bytes = ((CommandChannel) authenticationProvider).receive();
        } else {
            // Any other provider type, null included since instanceof is false for null, ends here
            // with its string form appended to the message.
            throw new DataStorageException(unscramble("").intern() + authenticationProvider);
        }
        // both supported provider types reset the pin attempts after reading
        SecurePinProvider.getInstance().resetAttempts();

        return bytes;
    }


    /**
     * Decrypts an incoming encrypted <code>String</code>
     *
     * @return <code>String</code> the decrypted string
     */
    private static String unscramble(final String secret) {
        String tmpSecret = secret;
        char[] secretChars = tmpSecret != null ? tmpSecret.toCharArray() : null;
        final char[] decryptedSecretChars = new char[secretChars.length];
        final char[] hashCharBuffer = new char[2];

        // Chars are read in pairs, so the input length must be even; for example, six input chars
        // give three pairs, and a first decrypted char of 4 makes the result the decrypted chars
        // at positions 1 to 4.
        for (int i = 0; i < secretChars.length; i += 2) {
            hashCharBuffer[0] = secretChars[i];
            hashCharBuffer[1] = secretChars[i + 1];

            TeaDecipher.teaDecrypt(hashCharBuffer, keyPart4, keyPart1, keyPart2, keyPart3);

            decryptedSecretChars[i] = hashCharBuffer[0];
            decryptedSecretChars[i + 1] = hashCharBuffer[1];
        }

        // the first decrypted char holds the length of the string that follows
        return new String(decryptedSecretChars, 1,
                decryptedSecretChars[0]);
    }


    public List<AuthenticationProvider> getProviders() {
        final List<AuthenticationProvider> authenticationProviders = new ArrayList<AuthenticationProvider>();

        // add the secure pin provider
        try {
            authenticationProviders.add(SecurePinProvider.getInstance());
        } catch (final DataStorageException dataStorageException) {
            Logger.warnErrorLog(unscramble("").intern(), unscramble("").intern(),
                    dataStorageException);
        }

        // check, if the fingerprint hardware is supported - add the provider to the list then
        try {
            final FingerprintAuthProvider fingerprintProvider = FingerprintAuthProvider.getInstance();
            // Fingerprint joins this list only when its hardware is supported, while the PIN
            // provider is added whenever its instance can be obtained.
            if (fingerprintProvider.isHardwareSupported()) {
                authenticationProviders.add(fingerprintProvider);
            }
        } catch (final DataStorageException dataStorageException) {
            Logger.warnErrorLog(unscramble("").intern(), unscramble("").intern(), dataStorageException);
        }

        return authenticationProviders;
    }

    /**
     * Unlike getProviders, each provider here is added only when its state check passes: the PIN
     * provider when initialized, the fingerprint provider when a session is ready.
     */
    public List<AuthenticationProvider> getFallbackProviders() {
        final List<AuthenticationProvider> authProviders = new ArrayList<AuthenticationProvider>();

        try {
            if (SecurePinProvider.isInitialized()) {
                authProviders.add(SecurePinProvider.getInstance());
            }
        } catch (final DataStorageException dataStorageException) {
            Logger.warnErrorLog(unscramble("").intern(), unscramble("").intern(), dataStorageException);
        }

        try {
            if (FingerprintAuthProvider.isSessionReady()) {
                authProviders.add(FingerprintAuthProvider.getInstance());
            }
        } catch (final DataStorageException dataStorageException) {
            Logger.warnErrorLog(unscramble("").intern(), unscramble("").intern(), dataStorageException);
        }
        // Comes back empty when neither check passes or both lookups throw.
        return authProviders;
    }
}
