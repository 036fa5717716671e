package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.data.DWMessageHeader;
import com.nimbusds.jwt.PlainJWT;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHeader implements DWMessageHeader {
    private String notificationId;
    private ContentType contentType;
    private Date creationDate;
    private boolean read;
    private String messageType;
    private String subject;

    private boolean readReceiptRequested;

    private MessageHeader() {
    }

    public static List<DWMessageHeader> parseAll(@NonNull JSONArray array) throws JSONException, ParseException {
        List<DWMessageHeader> headers = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                DWMessageHeader header = parseHeader(object);
                if (header != null) {
                    headers.add(header);
                }
            }
        }
        return headers;
    }

    @Nullable
    static DWMessageHeader parseHeader(@NonNull JSONObject object) throws JSONException, ParseException {
        MessageHeader header = new MessageHeader();
        JSONObject messageHeaderJson = object.getJSONObject(decode(false, new int[]{}, "").intern());
        header.messageType = messageHeaderJson.getString(decode(true, new int[]{}, "\u0001\u0001\u0001\u0001\u0001").intern());
        if (header.messageType.equals(decode(true, new int[]{}, "").intern()))
            return null;
        header.notificationId = messageHeaderJson.getString(decode(true, new int[]{}, null).intern());
        header.read = header.messageType.equals(decode(false, new int[]{}, "").intern());
        header.readReceiptRequested = messageHeaderJson.getBoolean(decode(true, new int[]{}, "").intern());
        header.contentType = DWMessageHeader.ContentType.valueOf(messageHeaderJson.getString(decode(false, new int[]{}, "").intern()).toUpperCase());
        header.creationDate = new Date(messageHeaderJson.getLong(decode(false, new int[]{}, "").intern()));
        PlainJWT plainJWT = PlainJWT.parse(object.getString(decode(false, new int[]{}, "").intern()));
        header.subject = plainJWT.getJWTClaimsSet().getStringClaim(decode(false, new int[]{}, "").intern());
        return header;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public boolean shouldSendReadReceipt() {
        return readReceiptRequested;
    }

    // Rebuilds a string from the encoded table: bit mask, rotation, optional reversal and a final shift.
    private static String decode(boolean reverse, int[] params, String mask) {
        try {
            byte[] de = mask != null ? mask.getBytes("") : null;
            int r = params[0], l = params[1], n = params[2], cs = params[3];
            char[] ch = new char[l];
            System.arraycopy(encodedChars, r, ch, 0, l);
            if (de != null) {
                char prev0 = 0;
                char[] res = new char[l];
                for (int i = 0; i < l; ++i, prev0 = res[i - 1])
                    res[i] = (de[i] == 1) ? (char) (((ch[i] << 1) + 1) - prev0) : (char) ((ch[i] << 1) - prev0);
                ch = res;
            }
            if (cs > 0) {
                char[] cpy = new char[l];
                System.arraycopy(ch, 0, cpy, 0, l);
                System.arraycopy(cpy, 0, ch, l - cs, cs);
                System.arraycopy(cpy, cs, ch, 0, l - cs);
            }
            if (reverse) {
                char[] cpy = new char[l];
                for (int i = 0; i < l; i++)
                    cpy[i] = ch[l - i - 1];
                ch = cpy;
            }
            if (n > 0) {
                for (int i = 0; i < l; i++)
                    ch[i] -= params[2];
            }
            return new String(ch);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static char[] encodedChars = {};

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
