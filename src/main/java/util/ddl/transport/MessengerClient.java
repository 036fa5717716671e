/*
 * Runs the messenger operations through one shared pattern. Each method takes the shared
 * CardSession from ProviderSingleton, reads the auth token stored under
 * CardSession.DataTag.AUTH_TOKEN, builds a request carrying the session id and token, and hands it
 * to the client from DdlServices.fetchClient(). Whether the call succeeds or throws, the session
 * is closed and the token wiped before the method ends, and failures leave through rethrow. Only
 * receiveNotification returns data; the other two cast the response and discard it.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.MessengerNotification;

public class MessengerClient {
    private static int[] keyTable = {};
    private static int stateA = 0;
    private static int stateB = 1;

    // Decodes an encrypted string constant; length is the length of the decoded text.
    private static String decode(int[] data, int length) {
        stateA = (stateB + 45) % 128;
        char[] chars = new char[4];
        // Each pair of ints becomes four chars, high half then low half of each int, so the buffer
        // is twice data.length; data must hold an even count because every pass reads data[i + 1].
        char[] decoded = new char[(data.length << 1)];
        // encryptBlock receives a copy, so nothing it does to the key array reaches the shared
        // keyTable.
        int[] blowfishKey = keyTable.clone();
        stateA = (stateB + 71) % 128;
        for (int i = 0; i < data.length; i += 2) {
            chars[0] = (char) (data[i] >> 16);
            chars[1] = (char) data[i];
            chars[2] = (char) (data[i + 1] >> 16);
            chars[3] = (char) data[i + 1];
            BlowfishCore.encryptBlock(chars, blowfishKey, false);
            int base = i << 1;
            decoded[base] = chars[0];
            decoded[base + 1] = chars[1];
            decoded[base + 2] = chars[2];
            decoded[base + 3] = chars[3];
            stateA = (stateB + 21) % 128;
        }
        // Keeps only the first length chars and drops any trailing chars of the last block.
        return new String(decoded, 0, length);
    }

    public void remove(String mdn) throws AbstractDdlException {
        CardSession session = null;
        DdlByteArray authToken = null;
        try {
            session = ProviderSingleton.getInstance();
            authToken = session.read(CardSession.DataTag.AUTH_TOKEN.key()).get(CardSession.DataTag.AUTH_TOKEN.key());
            // The cast fails with ClassCastException if the client returns another type; like any
            // other failure, it is caught below, cleaned up and rethrown.
            final CheckedResponse response = (CheckedResponse) DdlServices.fetchClient().create(new JsonPutRequest(ProviderSingleton.getInstance().getSessionId(), authToken, mdn));
        } catch (Throwable error) {
            // The null checks cover failures that happen before the session or token was obtained,
            // so cleanup touches only what exists.
            if (session != null) {
                session.close();
                stateA = (stateB + 17) % 128;
            }
            if (authToken != null) {
                authToken.wipe();
            }
            throw rethrow(error);
        }
        if (session != null) {
            stateA = (stateB + 39) % 128;
            session.close();
        }
        if (authToken != null) {
            authToken.wipe();
        }
    }

    public void sendMessage(String message) throws AbstractDdlException {
        // Logs the message with a constant prefix at warning level before any session work starts.
        Logger.warnLog(getClass().getSimpleName(), decode(new int[]{}, 30).intern() + message);
        CardSession session = null;
        DdlByteArray authToken = null;
        try {
            session = ProviderSingleton.getInstance();
            authToken = session.read(CardSession.DataTag.AUTH_TOKEN.key()).get(CardSession.DataTag.AUTH_TOKEN.key());
            final StatusResponse response = (StatusResponse) DdlServices.fetchClient().create(new MessengerDeleteRequest(ProviderSingleton.getInstance().getSessionId(), authToken, message));
        } catch (Throwable error) {
            if (session != null) {
                session.close();
                stateB = (stateA + 75) % 128;
            }
            if (authToken != null) {
                stateB = (stateA + 31) % 128;
                authToken.wipe();
                stateB = (stateA + 63) % 128;
            }
            throw rethrow(error);
        }
        if (session != null) {
            session.close();
        }
        if (authToken != null) {
            stateA = (stateB + 85) % 128;
            authToken.wipe();
        }
    }

    @Nullable
    public MessengerNotification receiveNotification() throws GeneralException {
        CardSession session = null;
        DdlByteArray authToken = null;
        MessengerNotification notification;
        try {
            try {
                session = ProviderSingleton.getInstance();
                authToken = session.read(CardSession.DataTag.AUTH_TOKEN.key()).get(CardSession.DataTag.AUTH_TOKEN.key());
                GetFormattedRequest getRequest = new GetFormattedRequest(ProviderSingleton.getInstance().getSessionId(), authToken);
                notification = ((MessengerResponse) DdlServices.fetchClient().create(getRequest)).getNotification();
            } catch (final AbstractDdlException e) {
                // A DDL failure is logged and replaced by a GeneralException with a fixed message,
                // so DDL errors from this call reach callers as GeneralException.
                String simpleName = getClass().getSimpleName();
                String errorText;
                try {
                    // Reads the exception's text through a no-argument method that is looked up by
                    // name on AbstractDdlException and invoked on e.
                    errorText = (String) AbstractDdlException.class.getMethod(decode(new int[]{}, 19).intern(), null).invoke(e, null);
                } catch (Throwable t) {
                    // When the invoked method itself threw, its exception arrives as the cause and
                    // is rethrown in place of the reflection wrapper.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Logger.debugLog(simpleName, errorText);
                throw new GeneralException(decode(new int[]{}, 14).intern());
            }
        } catch (Throwable error) {
            // Also catches the GeneralException thrown above, so the session is closed and the
            // token wiped before it propagates.
            if (session != null) {
                session.close();
            }
            if (authToken != null) {
                int next = stateA + 103;
                stateB = next % 128;
                if (next % 2 == 0) {
                    authToken.wipe();
                    int length = ((Object[]) null).length;
                } else {
                    authToken.wipe();
                }
            }
            throw rethrow(error);
        }
        if (session != null) {
            stateB = (stateA + 45) % 128;
            session.close();
        }
        if (authToken != null) {
            authToken.wipe();
        }
        return notification;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw rethrow(e) and the
        // compiler treats the path as ended. The cast is unchecked, so checked exceptions pass out
        // without a throws clause.
        throw (T) thrown;
    }
}
