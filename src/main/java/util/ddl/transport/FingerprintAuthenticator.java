/*
 * Wraps FingerprintManager in a single process-wide instance for the SDK's fingerprint provider.
 * From API 23 (M) on, the constructor gets the system services cast to KeyguardManager and
 * FingerprintManager. It also builds one platform callback that forwards events to the SDK
 * callback. isFingerprintAvailable and authenticate both run verifyPrerequisites before anything
 * else. authenticate then stores the caller's callback, creates a fresh CancellationSignal and
 * starts the scan; cancel drops the callback and fires the signal. Log text, messages and service
 * names come from the static decodeString, which reads cipherTable as set by the static
 * initializer.
 */
package util.ddl.transport;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.common.exceptions.UnsupportedDeviceException;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProviderFp;
import com.gemalto.ddl.sdk.driver.exceptions.UnsecureLockScreenException;

public final class FingerprintAuthenticator {

    private static FingerprintAuthenticator instance = null;
    private final Context context;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * cancel sets this when it fires a signal, so events that arrive afterwards are dropped.
     * authenticate resets it.
     */
    private boolean cancelled = false;
    /**
     * Set by authenticate and cleared by cancel.
     */
    private CancellationSignal cancellationSignal;
    private AuthenticationProviderFp.Callback callback;

    /**
     * Below M, authCallback and both managers stay null. Every method that uses them checks the
     * SDK level first.
     */
    private FingerprintAuthenticator(final Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            authCallback = createAuthCallback();
            keyguardManager = (KeyguardManager) context.getSystemService(
                    decodeString(0, '\ubb7a', 8).intern());
            fingerprintManager =
                    (FingerprintManager) context.getSystemService(
                            decodeString(8, '\0', 11).intern());
        }
    }

    /**
     * Runs its checks in a fixed order: a secure keyguard, a granted permission, then enrolled
     * fingerprints. A null keyguardManager throws the same exception as an insecure lock screen.
     * Below M it throws UnsupportedDeviceException. For example, a secure keyguard with the
     * permission granted but a null fingerprintManager reaches the GeneralException after the
     * enrolment check.
     */
    @SuppressLint("NewApi")
    private void verifyPrerequisites() throws AbstractDdlException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (keyguardManager != null) {
                if (!keyguardManager.isKeyguardSecure()) {
                    throw new UnsecureLockScreenException(
                            decodeString(192, '\0', 46)
                                    .intern());
                }
                if (context.checkPermission(decodeString(238,
                        '\u6c72', 34)
                                .intern(), android.os.Process.myPid(),
                        android.os.Process.myUid()) != PackageManager
                        .PERMISSION_GRANTED) {
                    throw new GeneralException(
                            decodeString(272,
                                    '\uf881', 49)
                                    .intern());
                }
                if (fingerprintManager != null &&
                        fingerprintManager.hasEnrolledFingerprints()) {
                    return;
                }
                throw new GeneralException(
                        decodeString(321,
                                '\u4970', 39)
                                .intern());
            }
            throw new UnsecureLockScreenException(
                    decodeString(192,
                            '\0', 46)
                            .intern());
        }
        throw new UnsupportedDeviceException(
                decodeString(41,
                        '\u04d5', 62)
                        .intern());
    }

    private static String decodeString(int offset, char key, int length) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            // Each table entry is XOR-ed with a position-dependent key.
            result[index] = (char) (cipherTable[offset + index] ^ index * cipherKey ^ key);
        }
        return new String(result);
    }

    /**
     * Every override forwards an event only when it is not cancelled and a callback is set.
     * CharSequence arguments are turned into String, or null when null.
     */
    private FingerprintManager.AuthenticationCallback createAuthCallback() {
        return new FingerprintManager.AuthenticationCallback() {

            // Refer to the documentation to
            // check what error code represents.
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (!cancelled) {
                    if (callback != null) {
                        final String errorMsg = errString == null ?
                                null : errString.toString();
                        callback.onAuthenticationError(errMsgId, errorMsg);
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (!cancelled) {
                    if (callback != null) {
                        callback.onAuthenticationFailed();
                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (!cancelled) {
                    if (callback != null) {
                        final String helpMsg = helpString == null ?
                                null : helpString.toString();
                        callback.onAuthenticationHelp(helpMsgId, helpMsg);
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.
                                                          AuthenticationResult result) {
                if (!cancelled) {
                    if (callback != null) {
                        callback.onAuthenticationSucceeded();
                    }
                }

            }
        };
    }

    /**
     * Only the first call's context is used; later calls ignore their argument. Storing the
     * application context keeps the instance from holding an Activity.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static FingerprintAuthenticator getInstance(
            final Context context) {
        if (instance == null) {

            instance =
                    new FingerprintAuthenticator(
                            context.getApplicationContext());
        }
        return instance;
    }

    static {
        // Runs when the class is initialised, before the constructor or any other decodeString
        // call can use cipherTable and cipherKey.
        initCipher();
        FingerprintAuthenticator.instance = null;
    }

    private static char cipherTable[];
    private FingerprintManager.AuthenticationCallback authCallback;

    /**
     * Package-private, so it can be called again to reset the table and key.
     */
    static void initCipher() {
        FingerprintAuthenticator.cipherTable = new char[]{};
        FingerprintAuthenticator.cipherKey = 8065440467056145063L;
    }

    private static long cipherKey;

    /**
     * The callback is always cleared. The cancelled flag is set only when a signal exists, so
     * calling cancel before authenticate leaves it false. Setting the signal to null makes
     * repeated calls do nothing beyond clearing the callback.
     */
    public void cancel() {
        callback = null;
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Returns false with a warning log below M or when no hardware is detected. Any exception from
     * verifyPrerequisites is logged and also gives false. Both warnings share the same decoded
     * tag.
     */
    @SuppressLint("NewApi")
    public boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.warnLog(
                    decodeString(19, '\0', 22)
                            .intern(),
                    decodeString(41, '\u04d5', 62)
                            .intern());
            return false;
        } else {
            if (fingerprintManager == null
                    || !fingerprintManager.isHardwareDetected()) {

                Logger.warnLog(
                        decodeString(19,
                                '\0', 22)
                                .intern(),
                        decodeString(103,
                                '\u3bce', 49)
                                .intern());
                return false;
            } else {
                try {
                    verifyPrerequisites();

                } catch (Exception ex) {
                    Logger.traceErrorLog(
                            decodeString(19,
                                    '\0', 22)
                                    .intern(),
                            decodeString(152,
                                    '\ub6a6', 40)
                                    .intern(),
                            ex);
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * verifyPrerequisites throws before any field changes, so a failed call leaves the previous
     * callback and signal in place.
     */
    @SuppressLint("NewApi")
    public void authenticate(
            AuthenticationProviderFp.Callback callback,
            FingerprintManager.CryptoObject cryptoObject) throws AbstractDdlException {
        verifyPrerequisites();

        this.callback = callback;
        cancellationSignal = new CancellationSignal();
        // Clearing the flag here stops a cancel from an earlier session from muting this one.
        cancelled = false;

        if (context.
                checkPermission(
                        decodeString(238,
                                '\u6c72', 34)
                        .intern(), android.os.Process.myPid(),
                        android.os.
                                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // With a null handler, the platform delivers the callback events on the main looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, authCallback, null /* handler */);
    }
}
