/*
 * JNA binding, held in INSTANCE, to one seven-argument native function in ddlnative, which JNA
 * resolves by its method name.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdDigestLib extends Library {

    static final DdDigestLib INSTANCE = Native.loadLibrary("ddlnative", DdDigestLib.class);

    int _4wSijDVFpjA5vao5x3aahFxtTsRjZmH4F(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh);
}
