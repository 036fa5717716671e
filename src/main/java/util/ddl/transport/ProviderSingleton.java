package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;

/**
 * Singleton class for providing instance of the {@link DefaultProvider}.
 */
public final class ProviderSingleton {

    private static CardSession instance;

    /**
     * Provides the {@link DefaultProvider} instance.
     * The instance is created during the first call of the method and reused afterwards.
     *
     * @return {@link DefaultProvider} instance
     * @throws DataStorageException Thrown if the provider cannot be created.
     */
    public static CardSession getInstance() throws DataStorageException {
        if (instance == null) {
            instance = new DefaultProvider();
        }
        return instance;
    }
}
