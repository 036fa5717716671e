/*
 * Pins the byte layout of two TLV encoders, TlvEncoder2 and TlvValue, which must agree on short
 * and long length forms, multi-byte tags and a null value. It also checks that Asn1Element path
 * lookup starts from the root's own tag.
 */
package util.ddl.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gemalto.ddl.sdk.common.data.SimpleAsn1Element;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TlvAndAsn1Test {

    @Test
    public void tlvEncodesShortAndLongForms() {
        assertArrayEquals(new byte[]{0x04, 0x02, 0x0A, 0x0B}, new TlvEncoder2(4, new byte[]{0x0A, 0x0B}).encode(TlvEncoder2.TagFormat.UNDEFINED));
        // 200 exceeds 127, so the length takes the long form 0x81 followed by one byte. The total
        // is 2 tag bytes, 2 length bytes and 200 value bytes, which makes 204.
        byte[] encoded = new TlvEncoder2(0x7F01, new byte[200]).encode(TlvEncoder2.TagFormat.UNDEFINED);
        assertArrayEquals(new byte[]{0x7F, 0x01, (byte) 0x81, (byte) 200}, Arrays.copyOf(encoded, 4));
        assertEquals(204, encoded.length);
    }

    /**
     * The timeout turns a loop that never ends on large lengths or high tags into a test failure.
     */
    @Test(timeout = 20000)
    public void tlvEncoderEndsOnLongLengthsAndHighTagsAndEncodesNoValue() {
        // 1 << 24 needs four length bytes, hence 0x84 followed by 01 00 00 00.
        byte[] encoded = new TlvEncoder2(4, new byte[1 << 24]).encode(TlvEncoder2.TagFormat.UNDEFINED);
        assertArrayEquals(new byte[]{0x04, (byte) 0x84, 0x01, 0x00, 0x00, 0x00}, Arrays.copyOf(encoded, 6));
        // A tag with its top bit set is written as all four of its bytes.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x00, 0x00, 0x01, 0x01, 0x07}, new TlvEncoder2(0x80000001, new byte[]{7}).encode(TlvEncoder2.TagFormat.UNDEFINED));
        assertEquals("0500", new TlvEncoder2(5, null).toString());
    }

    @Test(timeout = 20000)
    public void tlvValueEndsOnLongLengthsAndHighTagsAndEncodesNoValue() {
        byte[] encoded = new TlvValue(4, new byte[1 << 24]).encode(TlvValue.LengthSpec.EMPTY);
        assertArrayEquals(new byte[]{0x04, (byte) 0x84, 0x01, 0x00, 0x00, 0x00}, Arrays.copyOf(encoded, 6));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x00, 0x00, 0x01, 0x01, 0x07}, new TlvValue(0x80000001, new byte[]{7}).encode(TlvValue.LengthSpec.EMPTY));
        assertEquals("0500", new TlvValue(5, null).toString());
    }

    @Test
    public void asn1PathLookupFollowsTags() {
        Asn1Element name = new Asn1Element(0x0C, "name".getBytes(), Collections.<SimpleAsn1Element>emptyList());
        Asn1Element date = new Asn1Element(0x18, "date".getBytes(), Collections.<SimpleAsn1Element>emptyList());
        Asn1Element root = new Asn1Element(0x30, new byte[0], Arrays.<SimpleAsn1Element>asList(name, date));
        // The first path entry is matched against the root's own tag, then 0x18 selects the second
        // child.
        assertArrayEquals("date".getBytes(), root.findChildElementByPath(new int[]{0x30, 0x18}).getData());
        assertNull(root.findChildElementByPath(new int[]{0x31, 0x18}));
        assertEquals(2, root.getChildElements().size());
    }
}
