/*
 * Checks that a scope which is not Base64 is returned unchanged, along with the doc id.
 */
package util.ddl.transport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectionRequestTest {

    @Test
    public void plainScopeThatIsNotBase64IsKept() {
        InspectionRequest request = new InspectionRequest("doc", "age over 18");
        assertEquals("age over 18", request.getScope());
        assertEquals("doc", request.getDocId());
    }
}
