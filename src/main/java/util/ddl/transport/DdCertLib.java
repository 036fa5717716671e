/*
 * JNA binding to a two-argument int function in the ddlnative library, exposed through INSTANCE.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdCertLib extends Library {

    static final DdCertLib INSTANCE = Native.loadLibrary("ddlnative", DdCertLib.class);

    int _BM2hbpE57qKkzP3uccUZ3U(Object first, Object second);
}
