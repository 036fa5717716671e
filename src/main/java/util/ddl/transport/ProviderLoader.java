/*
 * Counts outstanding entries under one lock. acquireFirstEntry increments the count and returns
 * the lock object as the token, and releaseEntry decrements it for any non-null token, so each
 * acquire is meant to be matched by exactly one release.
 */
package util.ddl.transport;

/**
 * Guards each server exchange: an entry is acquired before the exchange and released after it.
 */
public final class ProviderLoader {

    private static final Object LOCK = new Object();
    private static int entries;

    private ProviderLoader() {
    }

    public static Object acquireFirstEntry() {
        synchronized (LOCK) {
            entries++;
            return LOCK;
        }
    }

    public static void releaseEntry(Object entry) {
        if (entry == null) {
            return;
        }
        synchronized (LOCK) {
            entries--;
        }
    }
}
