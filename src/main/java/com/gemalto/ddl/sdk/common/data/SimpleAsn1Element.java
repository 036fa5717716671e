/*
 * Tree view of a parsed ASN.1 element: its tag, its raw data, its direct children, and lookups of
 * descendants by an int path.
 */
package com.gemalto.ddl.sdk.common.data;

import java.util.List;

/**
 * A parsed ASN.1 element.
 */
public interface SimpleAsn1Element {
    int getTag();

    byte[] getData();

    SimpleAsn1Element findChildElementByPath(int[] path);

    List<SimpleAsn1Element> findChildElementsByPath(int[] path);

    List<SimpleAsn1Element> getChildElements();
}
