/*
 * JNA binding to a six-argument int function in the ddlnative native library, loaded into
 * INSTANCE.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdStreamLib extends Library {

    static final DdStreamLib INSTANCE = Native.loadLibrary("ddlnative", DdStreamLib.class);

    int _WYPjbKVFVdvboJrXbNBaVp(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth);
}
