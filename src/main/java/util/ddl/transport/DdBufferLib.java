/*
 * JNA binding to one three-argument int function in the ddlnative native library, loaded into
 * INSTANCE.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdBufferLib extends Library {

    public static final DdBufferLib INSTANCE = Native.loadLibrary("ddlnative", DdBufferLib.class);

    int _74mcLS4gonAD7qvpCRieGDDXnkC191JRv(Object first, Object second, Object third);
}
