/*
 * JNA binding, held in INSTANCE, to one eight-argument native function in ddlnative, which JNA
 * resolves by its method name.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdKeyLib extends Library {

    static final DdKeyLib INSTANCE = Native.loadLibrary("ddlnative", DdKeyLib.class);

    int _4wSijDVFpjAPnzgktM6U1fQZtTKmqBtJP(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh, Object eighth);
}
