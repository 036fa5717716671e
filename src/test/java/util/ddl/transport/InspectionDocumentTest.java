/*
 * Shows that an InspectionDocument with a null uuid sorts before one with a uuid. compareTo is
 * checked from the other side and returns exactly 1.
 */
package util.ddl.transport;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectionDocumentTest {

    @Test
    public void documentsWithoutUuidSortFirstEitherWay() {
        InspectionDocument withoutUuid = new InspectionDocument(null, "{}", null, null);
        InspectionDocument withUuid = new InspectionDocument("a", "{}", null, null);
        List<InspectionDocument> documents = new ArrayList<>(Arrays.asList(withoutUuid, withUuid));
        Collections.sort(documents);
        assertEquals(Arrays.asList(withoutUuid, withUuid), documents);
        // The exact value 1 is asserted, not just any positive number.
        assertEquals(1, withUuid.compareTo(withoutUuid));
    }
}
