/*
 * Starts the SDK context under Robolectric and drives one EncryptedStore file through save, read,
 * a failing replace, a descriptor-count check and deletion. Each step relies on the file state the
 * step before it left.
 */
package util.ddl.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;

@RunWith(RobolectricTestRunner.class)
public class SdkStartAndKeyStoreTest {

    @Test
    public void startedSdkKeepsEntriesInItsKeyStoreFile() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.initialize(application);
        assertSame(application, AppContext.getInstance().getContext());
        // One initialize call must fill both AppContext and AppContextHolder with the same
        // application object.
        assertSame(application, AppContextHolder.getInstance().getContext());

        EncryptedStore store = new EncryptedStore("keys.store");
        assertFalse(store.hasEntry("secret"));
        store.saveEntry("secret", new byte[]{9, 8, 7});
        assertTrue(store.hasEntry("secret"));
        assertArrayEquals(new byte[]{9, 8, 7}, store.readEntry("secret"));

        // a failed replace keeps the file, and a read closes the file
        try {
            // An empty byte array is expected to be rejected with StoreException, and the read
            // that follows proves the saved bytes survive the failed replace.
            store.replaceEntry("secret", new byte[0]);
            fail();
        } catch (StoreException expected) {
        }
        assertArrayEquals(new byte[]{9, 8, 7}, store.readEntry("secret"));
        // The cast only works on a Unix JVM; the descriptor count taken before a read must not be
        // exceeded after it.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        store.readEntry("secret");
        assertTrue(os.getOpenFileDescriptorCount() <= open);
        assertTrue(store.deleteStoreFile());
        assertFalse(store.hasEntry("secret"));
    }
}
