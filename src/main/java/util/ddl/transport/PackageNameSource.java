/*
 * Supplies salt bytes taken from the application's package name, through one shared instance
 * created on first request under the class lock.
 */
package util.ddl.transport;

public final class PackageNameSource implements SaltBytesSource {
    private static PackageNameSource instance;

    public static PackageNameSource getInstance() {
        synchronized (PackageNameSource.class) {
            if (instance == null) {
                instance = new PackageNameSource();
            }

            return instance;
        }
    }

    @Override
    public byte[] saltBytes() {
        return AppContextHolder.getInstance().getContext().getPackageName().getBytes();
    }
}
