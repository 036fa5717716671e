/*
 * Keeps one secret value in an encrypted key-value store whose password is a hash of the current
 * PIN, and returns it only when the same PIN is given again. Callers set the PIN with setPin, then
 * send or register stores a value and receive reads it back, while changePin moves the store from
 * the old PIN hash to the new one. Store failures during receive or changePin go through
 * onPinFailure, which counts failed attempts and may set a lockout deadline in encrypted
 * preferences. A lazily created shared instance holds the store, the preferences and the PIN, and
 * byte copies of hashes and plaintext are wiped after use.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProvider;
import com.gemalto.ddl.sdk.driver.authentication.AuthenticationProviderPin;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.DataStorageException;
import com.gemalto.ddl.sdk.driver.exceptions.PinLockedOutException;
import com.gemalto.ddl.sdk.driver.exceptions.WrongPinException;
import com.gemalto.medl.MK;

/**
 * Also acts as a ResponseChannel, where send stores a value and receive returns it.
 */
public final class SecurePinProvider implements AuthenticationProviderPin, ResponseChannel {

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static SecurePinProvider instance;
    /**
     * Opened in the constructor; it holds one entry under sealKey and is unlocked with the hash of
     * pin.
     */
    private KeyValueStore store;
    /**
     * Kept as given by setPin and checked for being non-empty only when storePin or receive hashes
     * it.
     */
    private DdlByteArray pin;
    /**
     * Holds the failed-attempt count and the lockout deadline; successful reads and PIN changes
     * clear it.
     */
    private EncryptedPrefs settings;
    private static final byte[] sealKey;

    static {
        // Must run before decodeString on the next line, which reads charTable and xorKey; those
        // two fields are declared below without initializers, so the values set here stay in
        // place.
        initCharTable();
        sealKey = decodeString(196, '\0', 3).intern().getBytes();
        instance = null;
    }

    private static char[] charTable;
    private static long xorKey;
    private static int mixIndex = 1;
    private static int mixCounter = 0;

    /**
     * Throws DataStorageException when the store cannot be opened, so getInstance leaves instance
     * null and a later call tries again.
     */
    private SecurePinProvider() throws DataStorageException {
        settings = null;
        store = null;
        pin = null;
        store = SecureStoreFactory.openStore(decodeString(0, '\0', 16).intern());
        settings = EncryptedPrefs.open(AppContext.getInstance().getContext(),
                decodeString(16, '\0', 12).intern(), decodeString(28, '\0', 20).intern().getBytes());
    }

    // Decodes a slice of charTable, xoring each char with a position-dependent key and the salt
    private static String decodeString(int charOffset, char saltChar, int length) {
        mixIndex = (mixCounter + 91) % 128;
        char[] decoded = new char[length];
        int step = 0;
        int charIdx = charOffset;
        // At step 0 the key product is zero, so the first char is xored only with the salt; the
        // cast to char keeps only the low 16 bits of the long result. Callers pass fixed offset
        // and length slices of the 199-entry table, such as offset 48 with length 11.
        while (step < length) {
            decoded[step] = (char) (charTable[charIdx] ^ (xorKey * step) ^ saltChar);
            charIdx++;
            step++;
        }
        String result = new String(decoded);
        mixIndex = (mixCounter + 117) % 128;
        return result;
    }

    static void initCharTable() {
        charTable = new char[]{
                97, (char) -5577, (char) -11019, (char) -16530, (char) -22086, (char) -27750, 32281, 26850,
                21355, 15669, 10141, 4659, (char) -779, (char) -6281, (char) -11944, (char) -17420,
                115, (char) -5542, (char) -11115, (char) -16624, (char) -22039, (char) -27736, 32319, 26818,
                21374, 15650, 10127, 4645, 102, (char) -5541, (char) -11135, (char) -16518,
                (char) -22049, (char) -27772, 32261, 26849, 21324, 15672, 10154, 4625,
                (char) -874, (char) -6285, (char) -12021, (char) -17505, (char) -23037, (char) -28424, 31426, 25898,
                80, (char) -5590, (char) -11128, (char) -16631, (char) -22046, (char) -27776, 32294, 26773,
                21355, 15646, 10154, 111, (char) -5617, (char) -11102, (char) -16519, (char) -22043,
                (char) -27775, 32370, 26843, 21367, 15631, 10238, 4658, (char) -831,
                (char) -6285, 110, (char) -5626, (char) -11087, (char) -16519, (char) -22043, (char) -27775, 32370,
                26843, 21367, 15631, 10238, 4658, (char) -831, (char) -6285, 14484,
                (char) -11538, (char) -5044, (char) -30749, (char) -28407, (char) -21657, 18138, 20542, 27531,
                1530, 8030, 10891, (char) -15327, (char) -8297, (char) -5638, (char) -31924, (char) -24903,
                (char) -22521, 16998, 24014, 77, (char) -5623, (char) -11119, (char) -16609, (char) -22076,
                (char) -27722, 32304, 26847, 21375, 15657, 10125, 4629, (char) -782,
                (char) -6299, (char) -11943, (char) -17481, (char) -22948, (char) -28475, 31395, 25867, 83,
                (char) -5552, (char) -11084, (char) -16613, (char) -22085, (char) -27741, 32305, 26754, 21343,
                15694, 10138, 4626, (char) -809, (char) -6289, (char) -11939, (char) -17530, (char) -23032,
                (char) -28462, 31388, 25867, 83, (char) -5584, (char) -11111, (char) -16542, (char) -22083,
                (char) -27716, 32258, 26876, 21334, 15707, 10170, 4654, (char) -831,
                (char) -6284, (char) -12028, (char) -17430, (char) -22972, (char) -28493, 31379, 25889, 20437,
                14956, 9462, 3780, 87, (char) -5615, (char) -11095, (char) -16569, (char) -22037,
                (char) -27697, 32258, 26876, 21334, 12831, (char) -10139, (char) -6457, (char) -29336,
                (char) -25713, (char) -24081, 19550, 23217, 24856, 3937, 5573, 8192,
                (char) -12609, (char) -11007, (char) -7320, (char) -30265, 107, (char) -5550, (char) -11083};
        // Multiplied by the step index in decodeString, so each position in a slice gets a
        // different key.
        xorKey = 8511093354879642211L;
    }

    private void storePin(DdlByteArray value) throws AbstractDdlException {
        LicenseGuard.verifyEnvironment();
        LicenseGuard.verifyLicense(15000L);
        // The PIN must be set before storing, because its hash becomes the store password.
        if (this.pin == null || this.pin.isNull() || this.pin.size() == 0)
            throw new GeneralException(decodeString(48, '\0', 11).intern());
        byte[] data = DdlCodec.hashArray(this.pin);
        try {
            // Any earlier contents are cleared before the new value is written under this PIN's
            // hash.
            store.clear();
            writeEncryptedPin(data, value);
        } catch (Throwable t) {
            DdlCodec.wipeAll(data);
            store.clear();
            throw t;
        }
        DdlCodec.wipeAll(data);
    }

    @MK
    private void writeEncryptedPin(byte[] password, DdlByteArray secretValue) throws DataStorageException {
        // The plaintext copy is wiped in the finally block below before the store is locked,
        // whether or not put succeeds.
        store.unlock(password);
        byte[] clear = secretValue.toByteArray();
        try {
            store.put(sealKey, clear);
        } finally {
            DdlCodec.wipeAll(clear);
            // Locks even when put throws, after the plaintext copy is wiped.
            store.lock();
        }
    }

    public static SecurePinProvider getInstance() throws DataStorageException {
        mixIndex = (mixCounter + 109) % 128;
        if (instance == null)
            instance = new SecurePinProvider();
        return instance;
    }

    /**
     * Always ends by throwing. With max 3 and a stored count of 1, the count becomes 2 and
     * WrongPinException(1) is thrown; the next failure reaches 3, sets the lockout and throws
     * PinLockedOutException. Without both a positive limit and a positive cooldown, nothing is
     * counted and WrongPinException(-1) is thrown.
     */
    private void onPinFailure(Exception cause) throws AbstractDdlException {
        mixCounter = (mixIndex + 115) % 128;
        Logger.traceErrorLog(getClass().getSimpleName(), decodeString(171, '\0', 9).intern(), cause);
        // The config values must be an Integer and a Long, or these casts throw
        // ClassCastException.
        Integer maxAttempts = (Integer)AppContext.getInstance().getConfig().get(decodeString(87, '\u38e4', 20).intern());
        Long cooldown = (Long)AppContext.getInstance().getConfig().get(decodeString(180, '\u326f', 16).intern());
        if (maxAttempts != null && maxAttempts > 0 && cooldown != null && cooldown > 0L) {
            int updatedAttempts = settings.getInteger(decodeString(107, '\0', 20).intern(), 0) + 1;
            settings.putInteger(decodeString(107, '\0', 20).intern(), updatedAttempts);
            if (updatedAttempts >= maxAttempts) {
                setLockout(cooldown);
                throw new PinLockedOutException(cooldown);
            }
            throw new WrongPinException(maxAttempts - updatedAttempts);
        }
        throw new WrongPinException(-1);
    }

    @MK
    private byte[] decryptPin(byte[] password) throws DataStorageException {
        mixCounter = (mixIndex + 105) % 128;
        // A missing store also raises DataStorageException, which receive routes to onPinFailure
        // as a failed attempt.
        if (store.exists()) {
            store.unlock(password);
            byte[] result;
            try {
                result = store.get(sealKey);
            } finally {
                store.lock();
            }
            mixCounter = (mixIndex + 47) % 128;
            return result;
        }
        throw new DataStorageException(decodeString(147, '\0', 24).intern());
    }

    private void setLockout(long duration) {
        mixCounter = (mixIndex + 93) % 128;
        // Stores an absolute deadline in milliseconds, now plus the cooldown, for checkLockout to
        // compare against.
        settings.putLong(decodeString(127, '\0', 20).intern(), duration + System.currentTimeMillis());
    }

    static boolean isInitialized() throws DataStorageException {
        getInstance();
        // getInstance runs first so instance is non-null here.
        return instance.store.exists();
    }

    private void checkLockout() throws PinLockedOutException {
        Long lockoutUntil = settings.getLong(decodeString(127, '\0', 20).intern());
        long now = System.currentTimeMillis();
        if (lockoutUntil != null) {
            // A future deadline throws with the remaining milliseconds; an expired one clears all
            // settings, so counting starts again from zero.
            if (lockoutUntil > now)
                throw new PinLockedOutException(lockoutUntil - now);
            resetAttempts();
            mixCounter = (mixIndex + 97) % 128;
        }
    }

    /**
     * Clears the whole preferences file, removing both the attempt count and the lockout deadline.
     */
    public void resetAttempts() { settings.clear(); }

    @MK
    public void changePin(DdlByteArray oldValue, DdlByteArray newValue) throws AbstractDdlException {
        mixCounter = (mixIndex + 87) % 128;
        LicenseGuard.verifyEnvironment();
        LicenseGuard.verifyLicense(15000L);
        // Checked before any input is validated, so a locked-out caller gets PinLockedOutException
        // even for empty arguments.
        checkLockout();
        if (oldValue == null || oldValue.isNull() || oldValue.size() == 0)
            throw new GeneralException(decodeString(59, '\0', 14).intern());
        if (newValue == null || newValue.isNull() || newValue.size() == 0)
            throw new GeneralException(decodeString(73, '\0', 14).intern());
        byte[] oldData = null;
        byte[] newData = null;
        try {
            oldData = DdlCodec.hashArray(oldValue);
            newData = DdlCodec.hashArray(newValue);
            // A wrong old PIN fails here with DataStorageException and counts as a failed attempt
            // through onPinFailure. The pin field is not changed, so setPin with the new value is
            // needed before the next receive.
            store.unlock(oldData);
            store.changePassword(oldData, newData);
            settings.clear();
        } catch (DataStorageException ex) {
            onPinFailure(ex);
        } finally {
            DdlCodec.wipeAll(oldData, newData);
            // Locks only if the store is still unlocked after a failure.
            if (store.isUnlocked())
                store.lock();
        }
    }

    @Override
    @MK
    public void send(DdlByteArray value) throws AbstractDdlException {
        storePin(value);
    }

    @Override
    @MK
    public DdlByteArray receive() throws AbstractDdlException {
        DdlByteArray result = null;
        byte[] cipher = null;
        byte[] clear = null;
        LicenseGuard.verifyEnvironment();
        LicenseGuard.verifyLicense(15000L);
        try {
            // The lockout is checked inside the try, and a PinLockedOutException is not a
            // DataStorageException, so it passes out without being counted.
            checkLockout();
            if (pin == null || pin.isNull() || pin.size() == 0)
                throw new GeneralException(decodeString(48, '\0', 11).intern());
            cipher = DdlCodec.hashArray(pin);
            clear = decryptPin(cipher);
            // A successful read clears the attempt count and any expired deadline.
            settings.clear();
            result = new DdlByteArray(clear);
            mixCounter = (mixIndex + 89) % 128;
        } catch (DataStorageException ex) {
            onPinFailure(ex);
            result = null;
        } finally {
            DdlCodec.wipeAll(cipher, clear);
        }
        return result;
    }

    /**
     * Returns -1 when no positive limit is configured and 0 once the count has reached the limit;
     * with max 5 and 2 used it returns 3. Unlike onPinFailure, the cooldown value is not checked.
     */
    public int getRemainingAttempts() {
        mixCounter = (mixIndex + 97) % 128;
        Integer maxAttempts = (Integer)AppContext.getInstance().getConfig().get(decodeString(87, '\u38e4', 20).intern());
        if (maxAttempts != null) {
            mixCounter = (mixIndex + 29) % 128;
            if (maxAttempts > 0) {
                int used = settings.getInteger(decodeString(107, '\0', 20).intern(), 0);
                if (used >= maxAttempts) {
                    mixIndex = (mixCounter + 55) % 128;
                    return 0;
                }
                return maxAttempts - used;
            }
        }
        return -1;
    }

    /**
     * Returns -1 once the deadline has passed but does not clear it; checkLockout does that on the
     * next read or change.
     */
    public long getRemainingLockoutTime() {
        Long lockoutUntil = settings.getLong(decodeString(127, '\0', 20).intern());
        long now = System.currentTimeMillis();
        if (lockoutUntil != null && lockoutUntil > now) {
            long remaining = lockoutUntil - now;
            mixCounter = (mixIndex + 3) % 128;
            return remaining;
        }
        return -1L;
    }

    public void register(AuthenticationProvider provider) throws AbstractDdlException {
        mixIndex = (mixCounter + 23) % 128;
        // The extracted bytes are stored under the current pin, so setPin must be called first.
        DdlByteArray providerBytes = AuthProviders.extractBytes(provider);
        storePin(providerBytes);
        mixIndex = (mixCounter + 109) % 128;
    }

    @Override
    public void reset() throws DataStorageException {
        // Removes the stored value and all attempt and lockout state.
        store.clear();
        settings.clear();
        mixCounter = (mixIndex + 113) % 128;
    }

    public void setPin(DdlByteArray value) {
        mixIndex = (mixCounter + 47) % 128;
        this.pin = value;
        mixCounter = (mixIndex + 103) % 128;
    }
}
