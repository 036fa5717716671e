/*
 * Passes a failure description to the owning reader's callback through onFailed, once the reader
 * posts this task to the UI thread after an IsoDep connect or handshake throws IOException.
 */
package util.ddl.transport;

final class EngagementFailureTask implements Runnable {

    private static int counter = 1;
    private static int phase = 0;
    private NfcEngagementReader owner;
    /**
     * Can be null, since the reader passes exception messages straight through with no fallback
     * text.
     */
    private String message;

    EngagementFailureTask(NfcEngagementReader reader, String description) {
        owner = reader;
        message = description;
    }

    @Override
    public final void run() {
        int i = counter + 29;
        phase = i % 128;
        if (i % 2 == 0) {
            NfcEngagementReader.callbackOf(owner).onFailed(message);
            int next = phase + 111;
            counter = next % 128;
            if (next % 2 != 0)
                return;
            else
                throw new NullPointerException();
        } else {
            NfcEngagementReader.callbackOf(owner).onFailed(message);
            throw new NullPointerException();
        }
    }
}
