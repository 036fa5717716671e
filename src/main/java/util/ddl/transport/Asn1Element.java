/*
 * Holds a tagged tree node with a tag, its own copy of the content bytes and a list of children.
 * It answers lookups by tag path: the first path entry must equal this node's tag, and each later
 * entry picks children one level deeper. findChildElementByPath takes the first hit of the
 * recursive findChildElementsByPath.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.data.SimpleAsn1Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Simple ASN.1 element representation.
 */
public class Asn1Element implements SimpleAsn1Element {

    /**
     * Element tag.
     */
    private final int tag;
    /**
     * Data inside element.
     */
    private final byte[] data;
    /**
     * Child elements.
     */
    private final List<SimpleAsn1Element> children;

    /**
     * Constructor.
     *
     * @param tag      of element
     * @param data     content inside element
     * @param children list of child elements
     */
    public Asn1Element(int tag, byte[] data, List<SimpleAsn1Element> children) {
        this.tag = tag;
        // The bytes are cloned here and again in getData, so neither the caller that built the
        // element nor a reader can change the stored array.
        this.data = data.clone();
        // The given list is kept as is, not copied; null becomes an empty list so the search loop
        // needs no check.
        this.children = children != null ? children : new ArrayList<SimpleAsn1Element>();
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public byte[] getData() {
        return data.clone();
    }

    /*
     * Returns the first element matching the path, or null if there is none.
     */
    @Override
    public SimpleAsn1Element findChildElementByPath(@NonNull int[] path) {
        List<SimpleAsn1Element> elements = findChildElementsByPath(path);
        // Hits are gathered depth-first in child order, so this is the leftmost match.
        return elements.isEmpty() ? null : elements.get(0);
    }

    @Override
    @NonNull
    public List<SimpleAsn1Element> findChildElementsByPath(@NonNull int[] path) {

        if (path.length == 0) {
            return Collections.emptyList();
        }

        if (tag != path[0]) {
            return Collections.emptyList();
        }

        if (path.length == 1) {
            return Collections.<SimpleAsn1Element>singletonList(this);
        }

        List<SimpleAsn1Element> result = new ArrayList<>();

        for (SimpleAsn1Element child : children) {
            // Example: a node tagged 0x30 has children tagged 0x02, 0x04 and 0x02, and the path is
            // {0x30, 0x02}. Both 0x02 children get the path {0x02} and each returns itself, so two
            // elements come back.
            if (child.getTag() == path[1]) {
                result.addAll(
                        child.findChildElementsByPath(Arrays.copyOfRange(path, 1, path.length)));
            }
        }

        return result;
    }

    @NonNull
    @Override
    public List<SimpleAsn1Element> getChildElements() {
        return children;
    }
}
