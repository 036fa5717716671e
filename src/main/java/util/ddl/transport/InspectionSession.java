/*
 * Serves data read from a card through a BLE advertiser and reports the outcome through an
 * InspectionCallback. start cancels an earlier request that is still active, reads the configured
 * data groups from the card session in one call, then hands that data and a SessionListener to a
 * new BleAdvertiser. The listener turns advertiser events into callback calls: it answers reader
 * requests, asks for authentication and replays the request when it is granted, and ends the run
 * through notifySuccess or notifyError. notifySuccess, notifyError and stop all go through
 * release, which stops the advertiser, wipes the held data and reports status -1.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.init.ContextProvider;
import com.gemalto.ddl.sdk.driver.callbacks.InspectionCallback;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.exceptions.AuthenticationNeededException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one inspection at a time: request, session and responseData describe the running one and
 * release clears them together, while callback outlives release so the final onSuccess or onError
 * can still be delivered.
 */
public class InspectionSession {
    // Control-flow counters: flowCounter always stays even, flowOffset always stays odd
    private static int flowCounter = 0;
    private static int flowOffset = 1;
    /**
     * The callback used to communicate the result
     */
    private InspectionCallback callback;
    /**
     * The request's context provider used to obtain the Android context
     */
    private final ContextProvider contextProvider;
    /**
     * The data obtained from the card which will be served to the advertiser
     */
    private Map<CardSession.DataKey, DdlByteArray> responseData = null;
    /**
     * The advertise request specification which defines the way to obtain the data from the card
     */
    private AdvertiseConfig request;
    // Key used by decodeString
    private static long stringKey = -6910187947992678782L;
    /**
     * The object in charge of performing the supplied request
     */
    private BleAdvertiser session = null;

    /**
     * The provider is kept for the life of the session and is asked for the Android context only
     * when start builds the advertiser.
     */
    public InspectionSession(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Obtains and maps the data to be sent to the advertiser
     *
     * @param config The configuration specifying which data to read
     * @return The responseData received from the card
     * @throws AbstractDdlException If a failure occurred when accessing the card
     */
    private Map<CardSession.DataKey, DdlByteArray> readDataGroups(@NonNull AdvertiseConfig config) throws AbstractDdlException {
        // The singleton card session does the actual reading; tags are only collected here and are
        // read in a single readAll call at the end.
        CardSession cardSession = ProviderSingleton.getInstance();
        int[] dataGroups = config.getDataGroups();
        // A group number that appears twice is added twice, and an empty array yields an empty tag
        // list that is still passed to readAll.
        List tagsList = new ArrayList<>(dataGroups.length);
        for (int datagroup : dataGroups) {
            flowCounter = (flowOffset + 49) % 128;
            if (flowCounter % 2 != 0) {
                int crash = 61 / 0;
            }
            // Each case label is its tag name's hex digits read as an integer, for example 48914
            // is 0xBF12 and 32528 is 0x7F10, and each tag is bound to the config's document id.
            switch (datagroup) {
                case 48914:
                    tagsList.add(CardSession.DataTag.GROUP_BF12.forDocument(config.getDocId()));
                    break;
                case 48917:
                    tagsList.add(CardSession.DataTag.GROUP_BF15.forDocument(config.getDocId()));
                    break;
                case 32513:
                    tagsList.add(CardSession.DataTag.GROUP_7F01.forDocument(config.getDocId()));
                    break;
                case 32514:
                    tagsList.add(CardSession.DataTag.GROUP_7F02.forDocument(config.getDocId()));
                    break;
                case 32515:
                    tagsList.add(CardSession.DataTag.GROUP_7F03.forDocument(config.getDocId()));
                    break;
                case 32516:
                    tagsList.add(CardSession.DataTag.GROUP_7F04.forDocument(config.getDocId()));
                    break;
                case 32517:
                    tagsList.add(CardSession.DataTag.GROUP_7F05.forDocument(config.getDocId()));
                    break;
                case 32518:
                    tagsList.add(CardSession.DataTag.GROUP_7F06.forDocument(config.getDocId()));
                    break;
                case 32519:
                    tagsList.add(CardSession.DataTag.GROUP_7F07.forDocument(config.getDocId()));
                    break;
                case 32520:
                    tagsList.add(CardSession.DataTag.GROUP_7F08.forDocument(config.getDocId()));
                    break;
                case 32521:
                    tagsList.add(CardSession.DataTag.GROUP_7F09.forDocument(config.getDocId()));
                    break;
                case 32528:
                    tagsList.add(CardSession.DataTag.GROUP_7F10.forDocument(config.getDocId()));
                    break;
                case 32529:
                    tagsList.add(CardSession.DataTag.GROUP_7F11.forDocument(config.getDocId()));
                    break;
                case 32530:
                    tagsList.add(CardSession.DataTag.GROUP_7F12.forDocument(config.getDocId()));
                    break;
                case 32531:
                    tagsList.add(CardSession.DataTag.GROUP_7F13.forDocument(config.getDocId()));
                    break;
                case 32532:
                    tagsList.add(CardSession.DataTag.GROUP_7F14.forDocument(config.getDocId()));
                    break;
                case 32533:
                    tagsList.add(CardSession.DataTag.GROUP_7F15.forDocument(config.getDocId()));
                    flowCounter = (flowOffset + 79) % 128;
                    break;
                case 32534:
                    tagsList.add(CardSession.DataTag.GROUP_7F16.forDocument(config.getDocId()));
                    break;
                // Unsupported group numbers are logged and skipped instead of failing the read.
                default:
                    Logger.debugLog(decodeString("").intern(), decodeString("").intern() + datagroup + decodeString("").intern());
                    break;
            }
        }
        // Any AbstractDdlException from the card propagates to start before an advertiser exists.
        return cardSession.readAll(tagsList);
    }

    /**
     * Notifies the success of the operation
     */
    private void notifySuccess() {
        // release runs before onSuccess, so the callback first sees status -1, and the card data
        // is already wiped when success is reported.
        flowOffset = (flowCounter + 101) % 128;
        if (flowOffset % 2 != 0) {
            release();
            callback.onSuccess();
        } else {
            release();
            callback.onSuccess();
            int length = ((Object[]) null).length;
        }
        flowCounter = (flowOffset + 63) % 128;
    }

    /**
     * Releases the resources used by the implementation
     */
    private void release()
    {
        // The advertiser is stopped and dropped first; a second release finds it null and skips
        // this step.
        if (!(session == null)) {
            flowOffset = (flowCounter + 7) % 128;
            session.stop();
            session = null;
        }
        // DdlCodec.wipeValues clears the map's values before the reference is dropped.
        if (responseData != null) {
            DdlCodec.wipeValues(responseData);
            responseData = null;
        }
        // Status -1 is reported on every release while a callback is set, stop included; the
        // callback itself is not cleared, so notifySuccess and notifyError can still use it
        // afterwards.
        if (callback != null) {
            flowOffset = (flowCounter + 31) % 128;
            callback.onStatusUpdate(-1);
        }
        // Clearing request lets the next start skip the cancel step.
        request = null;
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String in) {
        char[] chars;
        flowOffset = (flowCounter + 3) % 128;
        if (flowOffset % 2 == 0) {
            int length = ((Object[]) null).length;
            chars = in != null ? in.toCharArray() : null;
        } else {
            chars = in != null ? in.toCharArray() : null;
        }
        // The first character is only the key and is not part of the output, so the result is one
        // character shorter than the input.
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        flowCounter = (flowOffset + 91) % 128;
        int i1 = 1;
        while (true) {
            if (i1 >= chars.length)
                return new String(decoded);
            flowOffset = (flowCounter + 95) % 128;
            if (flowOffset % 2 != 0) {
                // Each output char is the input char XORed with its index times the key and with
                // stringKey, cut to 16 bits by the cast; at index 1 the key counts once and at
                // index 2 twice, so equal input chars at different positions decode differently.
                decoded[i1 - 1] = (char) (chars[i1] ^ (i1 * key) ^ stringKey);
                i1++;
            } else {
                decoded[i1 + 1] = (char) (chars[i1] & i1 << key | stringKey);
                i1 += 110;
            }
        }
    }

    /**
     * Notifies an error during the operation
     *
     * @param status The status to notify
     */
    private void notifyError(@InspectionCallback.InspectionError int status) {
        // As in notifySuccess, release runs first, so the callback receives status -1 and the held
        // data is wiped before onError(status).
        flowCounter = (flowOffset + 49) % 128;
        if (flowCounter % 2 != 0) {
            release();
            callback.onError(status);
            int length = ((Object[]) null).length;
        } else {
            release();
            callback.onError(status);
        }
        flowCounter = (flowOffset + 111) % 128;
        if (flowCounter % 2 != 0) {
            int i = 85 / 0;
        }
    }

    /**
     * Synchronized with start so that stopping cannot interleave with setting up a new advertiser;
     * it ends the session without calling onSuccess or onError.
     */
    public synchronized void stop() {
        flowCounter = (flowOffset + 9) % 128;
        release();
        flowCounter = (flowOffset + 119) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Throws whatever readDataGroups throws; in that case the new callback is already stored, no
     * new advertiser is created, and request keeps its earlier value.
     */
    public synchronized void start(AdvertiseConfig config, boolean accessControlEnabled, InspectionCallback callback) throws AbstractDdlException {
        flowCounter = (flowOffset + 113) % 128;
        // An earlier request is cancelled only while its status is not -1; one already at -1 is
        // left as it is.
        if (request != null) {
            flowCounter = (flowOffset + 9) % 128;
            if (request.getStatus() != -1) {
                flowOffset = (flowCounter + 13) % 128;
                Logger.warnLog(decodeString("").intern(), decodeString("").intern());
                request.cancel();
                flowOffset = (flowCounter + 37) % 128;
            }
        }
        this.callback = callback;
        this.responseData = readDataGroups(config);
        SessionListener sessionListener = new SessionListener();
        // The advertiser gets the same map that release later wipes, plus a fresh listener whose
        // events feed back into this session.
        this.session = new BleAdvertiser(this.contextProvider.getContext(), config, responseData, sessionListener, accessControlEnabled);
        this.session.start();
        // request is recorded last, so it is set only once the advertiser has started without
        // throwing.
        this.request = config;
    }

    /**
     * Receives the advertiser's events and turns them into calls on the outer session's callback,
     * notifySuccess and notifyError.
     */
    class SessionListener implements ProtocolCallbacks.ConnectionEvents {
        private static int charBase = -1066454445;
        private static int lengthBase = 0;
        private static int indexBase = 0;
        private static byte[] encodedBytes = {};
        // Control-flow counters: listenerOffset always stays odd, listenerCounter always stays even
        private static int listenerOffset = 1;
        private static short[] encodedShorts;
        private static int listenerCounter;

        /**
         * These four fields keep the latest data request so that an authentication retry can
         * replay it.
         */
        ProtocolCallbacks.ReplyCallback reply;
        int docId;
        String deviceId;
        byte[] readData;
        /**
         * Starts at Integer.MIN_VALUE, so any first status other than that value is forwarded.
         */
        private int lastStatus = Integer.MIN_VALUE;

        static {
            lengthBase = 3;
            indexBase = 139194578;
        }

        private SessionListener() {}

        // Decodes an obfuscated string literal
        private static String decodeText(byte mask, int lengthOffset, int firstChar, short shift, int position) {
            StringBuilder builder = new StringBuilder();
            // A length of -1 means the real length is read from the table at indexBase + position;
            // both calls below pass -4, and -4 + 3 gives -1.
            int length = lengthOffset + lengthBase;
            boolean readLength = length == -1;
            if (readLength) {
                int step = listenerOffset + 125;
                listenerCounter = step % 128;
                if (step % 2 != 0) {
                    throw new NullPointerException();
                }
                if (encodedBytes != null) {
                    length = (byte) (encodedBytes[indexBase + position] + lengthBase);
                    listenerOffset = (listenerCounter + 123) % 128;
                } else {
                    length = (short) (encodedShorts[indexBase + position] + lengthBase);
                }
            }
            if (length > 0) {
                // The remaining characters are read from the table backwards from this index,
                // which is shifted by one when the length itself was taken from the table.
                int index = position + length - 2 + indexBase + (readLength ? 1 : 0);
                char current = (char) (firstChar + charBase);
                builder.append(current);
                for (int k = 1; k < length; k++) {
                    if (encodedBytes != null) {
                        listenerCounter = (listenerOffset + 97) % 128;
                        // Each step adds (entry + shift) XOR mask to the previous character, so
                        // every character depends on all the earlier ones.
                        current = (char) (current + ((byte) (encodedBytes[index--] + shift) ^ mask));
                    } else {
                        current = (char) (current + ((short) (encodedShorts[index--] + shift) ^ mask));
                    }
                    builder.append(current);
                }
            }
            return builder.toString();
        }

        @Override
        public void onComplete() {
            // Completion ends the inspection through notifySuccess.
            listenerOffset = (listenerCounter + 7) % 128;
            if (listenerOffset % 2 == 0) {
                notifySuccess();
                throw new NullPointerException();
            }
            notifySuccess();
            listenerOffset = (listenerCounter + 69) % 128;
        }

        @Override
        public void onError(@InspectionCallback.InspectionError int errorCode) {
            // Errors from the advertiser take the same path as local failures and end the session
            // through notifyError.
            listenerOffset = (listenerCounter + 33) % 128;
            if (listenerOffset % 2 == 0) {
                notifyError(errorCode);
                throw new NullPointerException();
            }
            notifyError(errorCode);
        }

        @Override
        public void onProgress(int currentAttempt, int maxAttempts) {
            // Progress is passed straight to the caller and does not change session state.
            listenerOffset = (listenerCounter + 69) % 128;
            if (listenerOffset % 2 == 0) {
                callback.onDataTransferProgress(currentAttempt, maxAttempts);
                int i = 70 / 0;
            } else {
                callback.onDataTransferProgress(currentAttempt, maxAttempts);
            }
            listenerCounter = (listenerOffset + 65) % 128;
        }

        @Override
        public void onConnectionStatus(@InspectionCallback.ConnectionStatus int status) {
            listenerOffset = (listenerCounter + 103) % 128;
            if (listenerOffset % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            // Repeated statuses are dropped, so the caller sees only changes.
            if (this.lastStatus == status) {
                return;
            }
            listenerOffset = (listenerCounter + 91) % 128;
            if (listenerOffset % 2 == 0) {
                this.lastStatus = status;
                callback.onStatusUpdate(status);
                int i = 59 / 0;
            } else {
                this.lastStatus = status;
                callback.onStatusUpdate(status);
            }
        }

        @Override
        public void onDataReceived(String deviceId, byte[] readData, int docId, final ProtocolCallbacks.ReplyCallback replyCallback) {
            listenerOffset = (listenerCounter + 39) % 128;
            // The arguments are stored before replying so the authentication signal below can
            // replay this exact request; a newer onDataReceived overwrites them first.
            this.deviceId = deviceId;
            reply = replyCallback;
            this.readData = readData;
            this.docId = docId;
            try {
                // CryptoUtil builds the reply from the device id and the reader's data, and the
                // reply is sent only if that succeeds.
                replyCallback.onReply(CryptoUtil.buildResponse(deviceId, readData));
            } catch (AuthenticationNeededException e) {
                // When authentication is needed the caller decides: the signal either replays the
                // stored request or sends no reply, and the session stays open in both cases.
                callback.onAuthenticationRequired(new InspectionCallback.AuthenticationSignal() {
                    private static int retryCounter = 0;
                    private static int retryOffset = 1;
                    @Override
                    public void authenticationResult(boolean authenticated) {
                        // '0' has code 48, so this test holds only when authenticated is true; the
                        // replay may need authentication again, which asks the caller once more.
                        if ((authenticated ? '>' : '0') != 48) {
                            retryCounter = (retryOffset + 13) % 128;
                            SessionListener.this.onDataReceived(SessionListener.this.deviceId, SessionListener.this.readData, SessionListener.this.docId, SessionListener.this.reply);
                            retryCounter = (retryOffset + 31) % 128;
                        } else {
                            replyCallback.onNoReply();
                        }
                    }
                });
            } catch (AbstractDdlException | CryptoUtil.CryptoException e) {
                // Other card or crypto failures are logged and end the whole session with error
                // code 1.
                Logger.warnErrorLog(decodeText((byte) -122, -4, 1066454518, (short) 0, -139194578).intern(),
                        decodeText((byte) -86, -4, 1066454514, (short) 0, -139194561).intern(), e);
                notifyError(1);
            }
            listenerOffset = (listenerCounter + 21) % 128;
        }
    }
}
