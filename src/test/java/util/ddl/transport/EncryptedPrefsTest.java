/*
 * Round-trips a long and an integer through EncryptedPrefs and checks that the raw
 * SharedPreferences entry is not the plain digits. It also checks that clear removes both entries,
 * so getLong returns null and getInteger returns its default.
 */
package util.ddl.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {

    @Test
    public void putGetAndClearRoundTrip() {
        EncryptedPrefs prefs = EncryptedPrefs.open(RuntimeEnvironment.getApplication(), "prefs", new byte[]{1, 2, 3});
        prefs.putLong("counter", 42L);
        prefs.putInteger("tries", 3);
        assertEquals(Long.valueOf(42L), prefs.getLong("counter"));
        assertEquals(Integer.valueOf(3), prefs.getInteger("tries", 0));
        // stored values are not the plain text
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("counter", null);
        assertEquals(false, "42".equals(stored));
        prefs.clear();
        assertNull(prefs.getLong("counter"));
        // The default, 9, is returned because clear removed the stored 3.
        assertEquals(Integer.valueOf(9), prefs.getInteger("tries", 9));
    }
}
