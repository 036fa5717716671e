/*
 * JNA binding, loaded into INSTANCE, to a seven-argument int function exported by the ddlnative
 * native library.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdSignLib extends Library {

    static final DdSignLib INSTANCE = Native.loadLibrary("ddlnative", DdSignLib.class);

    int _4wSijDVFpjAAJG9tjKg9TiDDLj2JPFJsV(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh);
}
