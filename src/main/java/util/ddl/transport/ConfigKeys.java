/*
 * Holds string constants that name configuration entries; its private constructor prevents
 * instances.
 */
package util.ddl.transport;

/**
 * Keys of the values that TlvParser stores in an {@link InMemoryConfiguration}.
 */
public final class ConfigKeys {

    /**
     * Expiry time of the configuration profile, in milliseconds.
     */
    public static final String EXPIRY_TIME = "expiryTime";

    private ConfigKeys() {
    }
}
