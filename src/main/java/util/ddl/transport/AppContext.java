/*
 * Holds one process-wide instance, created by initialize from the context that AppContextHolder
 * returns. That instance carries an InMemoryConfiguration and a MapConfiguration built on first
 * use. getInstance throws IllegalStateException until initialize has run.
 */
package util.ddl.transport;

import android.content.Context;

/**
 * The SDK's context: the application context and the configurations read by the SDK.
 */
public class AppContext {

    private static AppContext instance;

    private final Context context;
    private final InMemoryConfiguration configs = new InMemoryConfiguration();
    private MapConfiguration properties;

    private AppContext(Context context) {
        this.context = context;
    }

    /**
     * Starts the SDK from the application's context; it also initializes AppContextHolder.
     */
    public static void initialize(Context context) throws StoreException {
        synchronized (AppContext.class) {
            // AppContextHolder is initialized on every call, but the instance is created only
            // once, so later calls never replace its context.
            AppContextHolder.initialize(context);
            if (instance == null) {
                instance = new AppContext(AppContextHolder.getInstance().getContext());
            }
        }
    }

    public static AppContext getInstance() {
        synchronized (AppContext.class) {
            if (instance == null) {
                throw new IllegalStateException();
            }
            return instance;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The configuration records and values loaded for the SDK.
     */
    public InMemoryConfiguration getConfigs() {
        return configs;
    }

    /**
     * Returns the same object as getConfigs.
     */
    public InMemoryConfiguration getConfig() {
        return configs;
    }

    /**
     * The numeric properties (timeouts and the like), created on first use.
     */
    public MapConfiguration getConfiguration() {
        // Locking on the instance keeps two threads that call at the same time from each creating
        // a MapConfiguration.
        synchronized (this) {
            if (properties == null) {
                properties = new MapConfiguration();
            }
            return properties;
        }
    }

    public MapConfiguration getProperties() {
        return getConfiguration();
    }
}
