/*
 * Static facade that hands key generation, envelope creation and envelope parsing to TokenCodec.
 * Each call holds the DdlSessions class lock, so no two of these operations run at once.
 */
package util.ddl.transport;

import java.security.PublicKey;

public final class DdlSessions {

    public static CryptoContext createContext() throws SessionException {

        // The class lock is shared by all three methods, and by any other code that synchronizes
        // on DdlSessions.class.
        synchronized (DdlSessions.class) {
            return TokenCodec.generateKeys();
        }
    }


    public static Envelope createEnvelope(final CryptoContext sourceKeys,
                                          final PublicKey destinationKey,
                                          final String resourceLocator,
                                          final byte[] content) throws SessionException {

        synchronized (DdlSessions.class) {
            return TokenCodec.createEnvelope(sourceKeys,
                    destinationKey,
                    resourceLocator,
                    content);
        }
    }

    public static ParsedResponse parseEnvelope(final byte[] envelope,
                                               final CryptoContext context) throws SessionException {
        synchronized (DdlSessions.class) {
            return TokenCodec.parseEnvelope(envelope,
                    context);
        }
    }

}
