/*
 * Declares the two callback interfaces linking transport and session: ConnectionEvents carries
 * advertiser events up, and ReplyCallback lets the listener answer or decline each data request.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.callbacks.InspectionCallback;

public class ProtocolCallbacks {
    public interface ConnectionEvents {
        void onConnectionStatus(@InspectionCallback.ConnectionStatus int status);

        void onComplete();

        void onDataReceived(String tag, byte[] data, int pos, ReplyCallback replyCall);

        void onError(@InspectionCallback.InspectionError int status);

        void onProgress(int cur, int total);
    }

    public interface ReplyCallback {
        void onNoReply();

        void onReply(byte[] data);
    }

}
