/*
 * Delivers the payload fetched from an IsoDep tag to the owning reader's callback as an engagement
 * to process, once the reader posts this task to the UI thread.
 */
package util.ddl.transport;

final class EngagementDeliveryTask
        implements Runnable {

    private static int counter = 0;
    private static int phase = 1;
    private NfcEngagementReader owner;
    private byte payload[];

    EngagementDeliveryTask(NfcEngagementReader reader, byte data[]) {
        owner = reader;
        payload = data;
    }

    @Override
    public final void run() {
        phase = (counter + 63) % 128;
        NfcEngagementReader.callbackOf(owner).onProcessEngagement(payload);
        counter = (phase + 103) % 128;
    }
}
