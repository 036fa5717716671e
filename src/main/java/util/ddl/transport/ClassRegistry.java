/*
 * Holds a fixed-size list of three transport classes and sets a private index once, when the class
 * loads.
 */
package util.ddl.transport;

import java.util.Arrays;
import java.util.List;

public final class ClassRegistry {
    public static final List<Class<?>> classes = Arrays.asList(new Class<?>[]{CardService.class, BigIntegerCodec.class, AdvertiseConfig.class});
    private static int bindex = 0;
    private static int counter = 1;

    static {
        // With counter at 1, this gives (1 + 9) % 128 = 10.
        bindex = (counter + 9) % 128;
    }
}
