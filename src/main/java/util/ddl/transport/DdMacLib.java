/*
 * JNA binding through INSTANCE to an eight-argument int function in ddlnative; the second Object
 * parameter is declared on a continuation line.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdMacLib extends Library {

    static final DdMacLib INSTANCE = Native.loadLibrary("ddlnative", DdMacLib.class);

    int _4wSijDVFpjA7F88gPsjT2ENHHzGwM36FP(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh,
            Object eighth);
}
