/*
 * Runs integrity checks on the runtime environment and on a list of classes through a helper class
 * reached by reflection, and throws GeneralException when the helper's answers fail validation.
 * Class names, method names and the failure message come from decode, which rebuilds strings from
 * the static table that initData loads when the class is initialised. checkEnvironment first runs
 * an environment probe, at most once per CHECK_INTERVAL as tracked in the shared lastCheckTime,
 * and then does the same class check as verify. Both ask the helper for a three-byte result and
 * validate it against a 128-byte buffer that they pass to the helper.
 */
package util.ddl.transport;

import android.content.Context;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.medl.MK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntegrityChecker {

    /**
     * Table that decode reads. Only when this is null does decode read encodedShorts instead.
     */
    private static byte[] encodedBytes;
    /**
     * Time in milliseconds of the last environment probe that passed. The static block sets it to
     * -1, so the first call to checkEnvironment always runs the probe.
     */
    private static long lastCheckTime = 0L;
    private static int charOffset = 0;
    private static int dataOffset = 0;
    private static int lengthOffset = 0;
    private static short[] encodedShorts;

    /**
     * Minimum gap between environment probes: 30000 ms, which is 30 seconds.
     */
    private static final long CHECK_INTERVAL = 30000L;

    static {
        // decode adds charOffset, lengthOffset and dataOffset to its arguments, so these must be
        // set before any call to decode. Running initData here guarantees that on class load.
        initData();
        lastCheckTime = -1L;
    }

    // Decodes one entry of the embedded string table; a length of -1 means the length is stored in the table
    private static String decode(byte key, int length, int firstChar, short shift, int index) {
        StringBuilder builder = new StringBuilder();
        // Every caller passes -76, and lengthOffset is 75, so count becomes -1 and the real length
        // is read from the table.
        int count = length + lengthOffset;
        boolean embeddedLength = count == -1;
        if (embeddedLength) {
            if (encodedBytes != null) {
                // The sum is cast to byte, so it wraps into -128..127. Callers pass an index near
                // -dataOffset, so the array index stays small; for example, -962626639 + 962626639
                // gives 0.
                count = (byte) (encodedBytes[dataOffset + index] + lengthOffset);
            } else {
                count = (short) (encodedShorts[dataOffset + index] + lengthOffset);
            }
        }
        // A count of zero or less yields an empty string.
        if (count > 0) {
            // position starts at the last stored delta of the entry and walks backwards. The +1
            // skips the length byte, so for an entry at i the deltas sit at i+1 through i+count-1.
            int position = index + count - 2 + dataOffset + (embeddedLength ? 1 : 0);
            // Each later character is the previous one plus the shifted table value, wrapped to a
            // byte and then XORed with the sign-extended key. Character arithmetic wraps modulo
            // 65536.
            char current = (char) (firstChar + charOffset);
            builder.append(current);
            for (int k = 1; k < count; k++) {
                if (encodedBytes != null) {
                    current = (char) (current + ((byte) (encodedBytes[position--] + shift) ^ key));
                } else {
                    current = (char) (current + ((short) (encodedShorts[position--] + shift) ^ key));
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * This is not synchronized. It is only called from the static initializer.
     */
    static void initData() {
        charOffset = 7574236;
        encodedBytes = new byte[]{-72, 100, -73, -67, 73, 64, 76, 56, 121, 15, 21, -74, -52, 42, 36, 68, 43, 36, 90, 84,
                -111, -20, 44, 80, 43, 41, 85, 82, -99, -23, 32, 82, 33, 90, 77, -70, -61, 36, -66, 18, -74};
        lengthOffset = 75;
        dataOffset = 962626639;
    }

    @MK
    public static void checkEnvironment(Context context, Class<?>... targetClasses) throws GeneralException {
        try {
            // The message is decoded first, so every GeneralException thrown below carries the
            // same text.
            String exceptionMsg = decode((byte) -107, -76, -7574159, (short) 64, -962626627).intern();

            // Check environment, at most once per interval
            long currentTime = System.currentTimeMillis();
            // The subtraction means that if the clock moves backwards, probes are skipped until it
            // passes the recorded time again.
            if (currentTime - lastCheckTime >= CHECK_INTERVAL) {
                // In this block the buffer is only used for its length, 128, which the probe
                // result must equal.
                byte[] appConfig = new byte[128];
                String queryArgument = decode((byte) -121, -76, -7574121, (short) -50, -962626639).intern();
                boolean queryResult;
                try {
                    // The helper class is looked up by name on every call, and the method is
                    // invoked as a static method with a null receiver.
                    Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                    queryResult = (boolean) helperClass.getMethod(decode((byte) 86, -76, -7574137, (short) 126, -962626628).intern(), String.class).invoke(null, queryArgument);
                } catch (Throwable ex) {
                    // InvocationTargetException wraps the exception the helper threw, so its cause
                    // is rethrown to surface the helper's own failure. When getCause is null, the
                    // exception itself is rethrown.
                    final Throwable exCause = ex.getCause();
                    if (exCause != null)
                        throw exCause;
                    else
                        throw ex;
                }

                // If the query returns true, the truncated current time is passed as expected;
                // otherwise the value is 128.
                int expected = queryResult ? (int) System.currentTimeMillis() : 128;
                if (EnvironmentProbe.check(context, expected) != appConfig.length) {
                    throw new GeneralException(exceptionMsg);
                }

                // The time is recorded only after the probe passes, so a failed probe runs again
                // on the next call.
                lastCheckTime = currentTime;
            }

            // Check classes
            List<Class> classesToCheck = collectClasses(targetClasses);

            if (classesToCheck.isEmpty()) {
                return;
            }

            // The zero-filled buffer is handed to the helper. Entries are later read at the
            // indices the helper returns, so what the helper writes here decides the outcome.
            byte[] appConfig = new byte[128];
            String queryArgument = decode((byte) -121, -76, -7574121, (short) -50, -962626639).intern();
            boolean verifyMode;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                verifyMode = (boolean) helperClass.getMethod(decode((byte) 86, -76, -7574137, (short) 126, -962626628).intern(), String.class).invoke(null, queryArgument);
                // verifyMode is the negation of the same query made during the environment probe.
                verifyMode = !(boolean) verifyMode;

            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }

            String payloadArgument = decode((byte) -88, -76, -7574136, (short) -105, -962626604).intern();
            byte[] payloadBytes;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                // A second helper method, looked up by the parameter types (byte[], String,
                // boolean), receives the fixed bytes {20, 5, 9}.
                payloadBytes = (byte[]) helperClass.getMethod(decode((byte) 62, -76, -7574138, (short) 114, -962626599).intern(), byte[].class, String.class, boolean.class)
                        .invoke(null, new byte[]{20, 5, 9}, payloadArgument, verifyMode);

            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }
            // The flag is true only when the third returned byte is 20. A null result or one
            // shorter than 3 bytes throws here, and sneakyThrow passes that exception on.
            boolean isInstalledByPlayStore = payloadBytes[2] == '\u0014' ? true : false;

            byte[] restoredConfigBytes;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                // The decode arguments match those used for the query, so this is the same method
                // name. getMethod picks the (boolean, byte[], List) overload by its parameter
                // types.
                restoredConfigBytes = (byte[]) helperClass.getMethod(decode((byte) 86, -76, -7574137, (short) 126, -962626628).intern(), boolean.class, byte[].class, List.class).invoke(null, isInstalledByPlayStore, appConfig, classesToCheck);

            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }
            // Three zero bytes mean success
            if (restoredConfigBytes != null) {
                if (restoredConfigBytes.length == 3 && restoredConfigBytes[0] == 0) {
                    if (restoredConfigBytes[1] == 0) {
                        if (restoredConfigBytes[2] == 0) {
                            return;
                        }
                    }
                }
            }
            // A null result reaches the final else branch and throws.
            if (restoredConfigBytes != null) {
                if (restoredConfigBytes.length != 3) {
                    throw new GeneralException(exceptionMsg);
                }
                // Nonnegative byte indices are at most 127, so with a 128-long buffer every index
                // that passes this check is in range.
                if ((appConfig.length != 128) || (restoredConfigBytes[0] < 0)) {
                    throw new GeneralException(exceptionMsg);
                }
                if ((restoredConfigBytes[1] < 0) || (restoredConfigBytes[2] < 0)) {
                    throw new GeneralException(exceptionMsg);
                }
                // The three indices must be distinct
                if ((restoredConfigBytes[0] == restoredConfigBytes[1]) ||
                        (restoredConfigBytes[1] == restoredConfigBytes[2]) ||
                        (restoredConfigBytes[0] == restoredConfigBytes[2])) {
                    throw new GeneralException(exceptionMsg);
                }
                // The returned bytes are indices into the filled buffer
                byte first = appConfig[restoredConfigBytes[0]];
                byte second = appConfig[restoredConfigBytes[1]];
                byte third = appConfig[restoredConfigBytes[2]];
                if ((first >= second) || first < 0 || first > 100 || second < 0 || second > 100 || third < 0 || third > 100) {
                    throw new GeneralException(exceptionMsg);
                }
                // Together with the check above, success needs first < second <= third, all within
                // 0..100. For example, values 10, 40, 50 pass; third = 20 fails the inner check
                // and throws at 188; third = 5 throws at 192.
                if (third >= first) {
                    if (third >= second) {
                        return;
                    }
                    if (third >= first) {
                        if (third >= second) {
                            return;
                        }
                        throw new GeneralException(exceptionMsg);
                    }
                    return;
                }
                throw new GeneralException(exceptionMsg);
            } else {
                throw new GeneralException(exceptionMsg);
            }
        } catch (Throwable thrown) {
            // Every throwable, GeneralException and checked exceptions included, is rethrown as
            // the same object.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the list from 24 fixed classes, then both registries' lists, then the caller's
     * classes. Duplicates are kept, and null entries inside targetClasses are added as they are.
     */
    private static List<Class> collectClasses(Class<?>... targetClasses) {
        List<Class> classes = new ArrayList<>();
        classes.add(CheckedComponent.class);
        classes.add(TlvParser.class);
        classes.add(DdlSyncClient.class);
        classes.add(DdlByteArray.class);
        classes.add(MaskedBytes.class);
        classes.add(TlvEncoder2.class);
        classes.add(DdlCodec.class);
        classes.add(CryptoUtil.class);
        classes.add(DefaultProvider.class);
        classes.add(LicenseGuard.class);
        classes.add(LibraryVerifier.class);
        classes.add(IntegrityChecker.class);
        classes.add(StoreClassRegistry.class);
        classes.add(ClassRegistry.class);
        classes.add(TlvEncoder.class);
        classes.add(OnlineInspector.class);
        classes.add(SecureChannel.class);
        classes.add(BleGattManager.class);
        classes.add(BleAdvertiser.class);
        classes.add(SignatureUtil.class);
        classes.add(SodVerifier.class);
        classes.add(NativeBuffers.class);
        classes.add(CipherUtil.class);
        classes.add(ByteEncoder.class);

        // Both registry lists are read at call time. addAll throws NullPointerException if either
        // list is null.
        classes.addAll(StoreClassRegistry.classes);
        classes.addAll(ClassRegistry.classes);

        // A null varargs array is skipped, so calling with an explicit null adds nothing.
        if (targetClasses != null) {
            classes.addAll(Arrays.asList(targetClasses));
        }
        return classes;
    }

    @MK
    public static void verify(Class<?>... targetClasses) throws GeneralException {
        try {
            // verify runs the same class check as checkEnvironment, but with no environment probe
            // and no rate limit, and it never changes lastCheckTime.
            List<Class> classesToCheck = collectClasses(targetClasses);

            if (classesToCheck.isEmpty()) {
                return;
            }

            byte[] appConfig = new byte[128];
            String queryArgument = decode((byte) -121, -76, -7574121, (short) -50, -962626639).intern();
            boolean verifyMode;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                verifyMode = (boolean) helperClass.getMethod(decode((byte) 86, -76, -7574137, (short) 126, -962626628).intern(), String.class).invoke(null, queryArgument);
                verifyMode = !(boolean) verifyMode;
            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }
            // The message is decoded after the query here, so a failure during the query
            // propagates the helper's own exception.
            String exceptionMsg = decode((byte) -107, -76, -7574159, (short) 64, -962626627).intern();

            String payloadArgument = decode((byte) -88, -76, -7574136, (short) -105, -962626604).intern();

            byte[] payloadBytes;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                payloadBytes = (byte[]) helperClass.getMethod(decode((byte) 62, -76, -7574138, (short) 114, -962626599).intern(), byte[].class, String.class, boolean.class)
                        .invoke(null, new byte[]{20, 5, 9}, payloadArgument, verifyMode);

            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }
            // As in checkEnvironment, a payload that is null or shorter than 3 bytes throws here.
            boolean isInstalledByPlayStore = payloadBytes[2] == '\u0014' ? true : false;

            byte[] restoredConfigBytes;
            try {
                Class<?> helperClass = Class.forName(decode((byte) -78, -76, -7574119, (short) 56, -962626636).intern());
                restoredConfigBytes = (byte[]) helperClass.getMethod(decode((byte) 86, -76, -7574137, (short) 126, -962626628).intern(), boolean.class, byte[].class, List.class)
                        .invoke(null, isInstalledByPlayStore, appConfig, classesToCheck);
            } catch (Throwable ex) {
                final Throwable exCause = ex.getCause();
                if (exCause != null)
                    throw exCause;
                else
                    throw ex;
            }
            // Three zero bytes mean success
            if (restoredConfigBytes != null) {
                // A result of exactly {0, 0, 0} passes without any index checks.
                if (restoredConfigBytes.length == 3 && restoredConfigBytes[0] == 0) {
                    if (restoredConfigBytes[1] == 0) {
                        if (restoredConfigBytes[2] == 0) {
                            return;
                        }
                    }
                }
            }
            if (restoredConfigBytes != null) {
                if (restoredConfigBytes.length != 3) {
                    throw new GeneralException(exceptionMsg);
                }
                if ((appConfig.length != 128) || (restoredConfigBytes[0] < 0)) {
                    throw new GeneralException(exceptionMsg);
                }
                if ((restoredConfigBytes[1] < 0) || (restoredConfigBytes[2] < 0)) {
                    throw new GeneralException(exceptionMsg);
                }
                // The three indices must be distinct
                if ((restoredConfigBytes[0] == restoredConfigBytes[1]) ||
                        (restoredConfigBytes[1] == restoredConfigBytes[2]) ||
                        (restoredConfigBytes[0] == restoredConfigBytes[2])) {
                    throw new GeneralException(exceptionMsg);
                }
                // The returned bytes are indices into the filled buffer
                byte first = appConfig[restoredConfigBytes[0]];
                byte second = appConfig[restoredConfigBytes[1]];
                byte third = appConfig[restoredConfigBytes[2]];
                if ((first >= second) || first < 0 || first > 100 || second < 0 || second > 100 || third < 0 || third > 100) {
                    throw new GeneralException(exceptionMsg);
                }
                // This branch passes only when first < second <= third, all within 0..100.
                if (third >= first) {
                    if (third >= second) {
                        return;
                    }
                    if (third >= first) {
                        if (third >= second) {
                            return;
                        }
                        throw new GeneralException(exceptionMsg);
                    }
                    return;
                }
                throw new GeneralException(exceptionMsg);
            } else {
                throw new GeneralException(exceptionMsg);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erasure turns this cast into a no-op, so the original throwable is thrown
        // without being wrapped. Callers write "throw sneakyThrow(...)" so the compiler sees that
        // the branch ends.
        throw (T) thrown;
    }
}
