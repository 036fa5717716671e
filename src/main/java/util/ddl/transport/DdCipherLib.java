/*
 * JNA binding, held in INSTANCE, to one four-argument int function of the ddlnative native
 * library.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdCipherLib extends Library {

    static final DdCipherLib INSTANCE = Native.loadLibrary("ddlnative", DdCipherLib.class);

    int _H2266VUtSopdr43WUrrgScNVfs1W8BbNV(Object first, Object second, Object third, Object fourth);
}
