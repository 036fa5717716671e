/*
 * Four request methods, each holding a verb string that toString returns in place of the constant
 * name.
 */
package com.gemalto.ddl.sdk.driver.data;

/**
 * HTTP request methods; {@link #toString()} gives the verb as sent on the wire.
 */
public enum DdlReqMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private final String verb;

    DdlReqMethod(String verb) {
        this.verb = verb;
    }

    @Override
    public String toString() {
        return verb;
    }
}
