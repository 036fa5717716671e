/*
 * Inspection case exposing its name, the id of its document, the data group numbers and the
 * connection parameters string.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * A set of data groups to be shown to an inspector.
 */
public interface InspectionCase {
    String getName();

    String getDocId();

    @DataGroups.DataGroup
    int[] getDataGroups();

    String getConnectionParams();
}
