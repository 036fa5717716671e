/*
 * Holder that cannot be instantiated, because its only constructor is private. Its DataGroup
 * marker has source retention, so it only documents int values and is gone after compilation.
 */
package com.gemalto.ddl.sdk.driver.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Data groups of a document.
 */
public final class DataGroups {
    private DataGroups() {
    }

    /**
     * Marks an int (or int array) that holds data group numbers.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataGroup {
    }
}
