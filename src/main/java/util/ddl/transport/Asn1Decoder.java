/*
 * Decodes tag-length-value encoded bytes into a tree of SimpleAsn1Element objects. readElement
 * reads one entry from a caller's stream through the shared TagParser, then calls parseElements on
 * that entry's data bytes, which reads sibling entries in a loop and recurses into each one to
 * build the children. When the skip flag is false, every entry's data is parsed as nested content
 * and decoding failures inside it are swallowed. The static fields stateB and stateC are shared by
 * all instances and threads and are rewritten as a side effect of most calls.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.data.SimpleAsn1Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Asn1Decoder {
    private final TagParser parser;
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static final byte[] table;

    public Asn1Decoder() {
        super();
        // One parser per decoder, reused by readElement and every recursive parseElements call.
        this.parser = TagParser.forSpec(TlvValue.LengthSpec.EMPTY);

    }

    // Decodes a constant string from the table.
    private static String decodeConstant(byte offsetSeed, short charSeed, short lengthSeed) {

        // Builds a string of length 9 - 4*lengthSeed; the first byte comes from charSeed, and each
        // later byte is the previous byte minus the next table byte, read from offset 3 -
        // 2*offsetSeed onward.
        int stringOffset = 3 - (offsetSeed * 2);
        byte[] constants = table;
        int stringLength = 9 - (lengthSeed * 4);
        byte[] source = new byte[stringLength];
        int schar;
        int stringPosition = 0;
        if (constants != null) {
            schar = 97 - (charSeed * 3);
        } else {
            schar = stringOffset - stringLength;
        }

        while (true) {
            stringOffset++;
            stringPosition++;
            source[stringPosition - 1] = (byte) schar;
            if (stringPosition == stringLength) {
                break;
            }
            schar = schar - constants[stringOffset];
        }

        // This String constructor sets the high byte of each char to the given value, so each char
        // equals its byte with the upper eight bits zero.
        return new String(source, 0);

    }

    private List<SimpleAsn1Element> parseElements(byte[] bytes, boolean maySkipNested)
            throws IOException {
        List<SimpleAsn1Element> items = new ArrayList<SimpleAsn1Element>();
        ByteArrayInputStream source = new ByteArrayInputStream(bytes);
        while (true) {

            try {
                // Looks up a no-argument InputStream method by its decoded name and calls it on
                // the byte stream; a result of zero or less ends the loop and returns the elements
                // gathered so far.
                byte seed = (byte) (table[9] + 1);
                String methodName = decodeConstant(seed, seed, seed);
                Method method = InputStream.class.getMethod(methodName, ((Class[]) null));
                if (!((Integer) method.invoke(source, ((Object[]) null)) > 0)) {
                    return items;
                }
            } catch (Throwable e) {

                // Reflective calls wrap the callee's exception, so the cause is rethrown when
                // present, letting IOException escape unwrapped.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }

            TlvValue value = parser.readEntry(source);
            if (value == null) {
                return items;
            }

            List<SimpleAsn1Element> children = Collections.<SimpleAsn1Element>emptyList();
            boolean parseNested = true;
            if (maySkipNested) {
                stateB = (stateC + 29) % 128;
                // With skipping on, only entries whose leading tag byte has the 0x20 bit set are
                // descended into.
                parseNested = isConstructed(value.getTag());
            }
            if (parseNested) {
                try {
                    children = parseElements(value.getData(), maySkipNested);
                } catch (IOException e) {
                    // Without skipping, a failure inside nested data is ignored and the element
                    // keeps an empty child list.
                    if (maySkipNested) {
                        throw e;
                    }
                }
            }
            items.add(new Asn1Element(value.getTag(), value.getData(), children));
            stateC = (stateB + 23) % 128;
        }
    }

    private static boolean isConstructed(int tag) {
        stateC = (stateB + 107) % 128;
        // Reduces a multi-byte tag to its leading byte, so 0x7F21 becomes 0x7F.
        while (tag > 255) {
            int step = stateC + 15;
            stateB = step % 128;
            if (step % 2 == 0) {
                tag = tag - 9;
            } else {
                tag = (tag >> (8));
            }
        }
        // 0x20 is the constructed bit of the leading identifier byte; the result also depends on
        // the parity of stateC + 71.
        if ((tag & 32) != 0) {
            int check = stateC + 71;
            stateB = check % 128;
            if (check % 2 == 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    public SimpleAsn1Element createElement(int tag, byte[] data) {
        // Passes null rather than an empty list as children, unlike the parsing paths.
        Asn1Element asn1Element = new Asn1Element(tag, data, null);
        stateB = (stateC + 115) % 128;
        return asn1Element;
    }

    public SimpleAsn1Element readElement(InputStream inStream, boolean isIgnoringMsgOrder) throws IOException {
        stateC = (stateB + 21) % 128;
        // A null stream yields null instead of throwing.
        if (inStream == null) {
            return ((SimpleAsn1Element) null);
        }
        TlvValue value = parser.readEntry(inStream);
        if (value == null) {
            stateC = (stateB + 89) % 128;
            int check = stateC + 115;
            stateB = check % 128;
            if (check % 2 == 0) {
                Object[] none = null;
                int length = none.length;
            }
            return null;
        }
        List<SimpleAsn1Element> elements = Collections.<SimpleAsn1Element>emptyList();
        boolean isConstructed = true;
        int tag = 0;
        if (isIgnoringMsgOrder) {
            stateC = (stateB + 117) % 128;
            // Same leading-byte reduction as isConstructed: 0x7F21 shifts once to 0x7F, whose 0x20
            // bit is set.
            for (tag = value.getTag(); tag > 255; ) {
                tag = (tag >> (8));
            }
            isConstructed = false;
            if ((tag & 32) != 0) {
                int check = stateC + 111;
                stateB = check % 128;
                isConstructed = (check % 2 != 0);
                stateB = (stateC + 85) % 128;
            }
        }
        if (isConstructed) {
            try {
                elements = parseElements(value.getData(), isIgnoringMsgOrder);
            } catch (IOException e) {
                if (isIgnoringMsgOrder) {
                    throw e;
                }
            }
        }
        return new Asn1Element(value.getTag(), value.getData(), elements);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is unchecked at runtime and checked exceptions pass
        // through undeclared; callers write "throw sneakyThrow(e)" so the compiler sees that the
        // branch ends.
        throw (T) thrown;
    }

    static {
        stateA = 163;
        stateB = 1;
        stateC = 0;
        table = new byte[] {};
    }
}
