/*
 * Turns a raw response into a messenger notification. On a status accepted by isValidStatus, it
 * reads a message id and a last-message flag from headers and uses the body as content. A 404
 * leaves the notification null, and any other status throws. Header names and the flag value come
 * from decode at run time.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.MessengerNotification;
import com.gemalto.ddl.sdk.driver.exceptions.ErrorResponseStatusException;

import java.util.List;

/**
 * Response carrying a messenger notification.
 */
public class MessengerResponse extends BaseResponse {
    /**
     * Message notification which has been received.
     */
    private MessengerNotification notification;

    /**
     * Constructor.
     *
     * @param rawResp raw response
     * @throws AbstractDdlException if the status is neither valid nor 404
     */
    public MessengerResponse(@NonNull RawResponse rawResp) throws AbstractDdlException {
        super(rawResp.getStatusCode(), rawResp.getHeaders(), rawResp.getBody());
        if (isValidStatus(getStatusCode())) {
            List<String> messageIds = getHeaders().get(decode(0, "", "", '\0', "").intern());
            List<String> lasts = getHeaders().get(decode(0, "", "", '\u0B4B', "").intern());
            // Only the first value of each header is read. The body bytes become text through the
            // platform default charset. The flag is true only on an exact, case-sensitive match
            // with the decoded value.
            notification = Message.create(
                    messageIds.get(0),
                    new String(getBody()),
                    lasts.get(0).equals(decode(0, "", "", '\u228B', "").intern())
            );
        } else if (getStatusCode() == 404) {
            // A 404 status yields no notification
            notification = null;
        } else {
            throw new ErrorResponseStatusException(getStatusCode(), getErrorMessage());
        }
    }

    /**
     * Returns the parsed message notification.
     *
     * @return notification
     */
    @Nullable
    public MessengerNotification getNotification() {
        return notification;
    }

    /**
     * These static values are XORed into every character decode produces.
     */
    private static long longKey = 0L;
    private static int mixKey = 0;
    private static char charKey = '\u4e9e';

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(int keySize, String dataKey, String data, char key, String dataLength) {
        char[] firstKey = dataLength != null ? dataLength.toCharArray() : null;
        char[] dataArray = data != null ? data.toCharArray() : null;
        char[] firstData = dataKey != null ? dataKey.toCharArray() : null;
        char[] firstKeyMix = firstData.clone();
        char[] secondKeyMix = dataArray.clone();
        firstKeyMix[0] = (char) (key ^ firstKeyMix[0]);
        secondKeyMix[2] += (char) keySize;
        int size = firstKey.length;
        char[] buffer = new char[size];
        // There is one output character per character of dataLength. Before each one,
        // CharMixer.mix receives both key arrays and the index. Position i then reads key slot (i
        // + 3) % 4, so positions 0, 1, 2 and 3 use slots 3, 0, 1 and 2.
        for (int i = 0; i < size; i++) {
            CharMixer.mix(firstKeyMix, secondKeyMix, i);
            buffer[i] = ((char) (int) (firstKey[i] ^ firstKeyMix[(i + 3) % 4] ^ longKey ^ mixKey ^ charKey));
        }
        return new String(buffer);
    }
}
