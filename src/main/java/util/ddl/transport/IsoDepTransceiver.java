/*
 * Adapts an IsoDep tag to ApduTransport: the constructor connects and sets a 2000 ms timeout, then
 * exchange sends each command and returns the raw response.
 */
package util.ddl.transport;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class IsoDepTransceiver implements ApduTransport {

    private static int counter = 0;
    private static int phase = 1;
    private final IsoDep isoDep;

    public IsoDepTransceiver(IsoDep isodep)
            throws IOException {
        isoDep = isodep;
        // An IOException here leaves the object unbuilt, and the reader reports it through
        // onFailed.
        isoDep.connect();
        isoDep.setTimeout(2000);
    }

    @Override
    public byte[] exchange(byte[] in)
            throws IOException {
        int step = counter + 105;
        phase = step % 128;
        if (step % 2 != 0)
            return isoDep.transceive(in);
        else {
            isoDep.transceive(in);
            throw new NullPointerException();
        }
    }
}
