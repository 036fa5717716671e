/*
 * JNA binding to a two-argument int function in the ddlnative library, exposed through INSTANCE.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdRandomLib extends Library {

    static final DdRandomLib INSTANCE = Native.loadLibrary("ddlnative", DdRandomLib.class);

    int _9DUvL38bAynH6YiydY724z(Object first, Object second);
}
