/*
 * JNA binding to the four-argument ddlnative function that NativeBuffer.execute calls with its
 * result, input, length and output handles.
 */
package util.ddl.transport;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface DdSessionLib extends Library {

    static final DdSessionLib INSTANCE = Native.loadLibrary("ddlnative", DdSessionLib.class);

    int _Bz7znkW4cKeyhJyUCq9oh4(Object resultHandle, Object inputHandle, Object lengthHandle, Object outputHandle);
}
