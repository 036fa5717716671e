/*
 * Sends message operations through the client returned by DdlServices.fetchClient(), each wrapped
 * in its own card session taken from ProviderSingleton. Every public method runs the same
 * sequence: open the session, read the data stored under DataTag.A, take the session id and the A
 * entry, build one request object from them plus the caller's tag and optional id, and pass it to
 * create. A finally block then wipes the read map and the extracted key and closes the session,
 * whether the call returned or threw. The methods differ only in which request type they build and
 * whether they return part of the response.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DWMessage;
import com.gemalto.ddl.sdk.driver.data.DWMessageHeader;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

import java.util.List;
import java.util.Map;

public class DdlMessageClient {
    /**
     * Returns the header list for tag, sent as FetchHeadersRequest.
     */
    public List<DWMessageHeader> fetchHeaders(String tag)
            throws AbstractDdlException {
        // session stays null until getInstance returns, which is what lets the finally block skip
        // close when obtaining the provider itself throws.
        CardSession session = null;
        // keys and dkey are declared outside the try so the finally block can wipe them; they are
        // still null there if a failure happens before read or get.
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        List<DWMessageHeader> res;
        try {
            session = ProviderSingleton.getInstance();
            // open runs before read and getSessionId, so both act on an opened session.
            session.open();

            CardSession.DataKey dataKey = CardSession.DataTag.A.key();
            // read returns a map keyed by DataKey; only the entry for DataTag.A is used below.
            keys = session.read(dataKey);
            String did = session.getSessionId();
            // The lookup calls key() again instead of reusing dataKey, so it depends on DataKey
            // equality; if the map has no A entry, dkey is null and goes into the request as it
            // is.
            dkey = keys.get(CardSession.DataTag.A.key());
            // The request carries the session id, the A value and the tag, and the header list
            // from the response becomes the method's result.
            HeaderListResponse resp = DdlServices.fetchClient().create(
                    new FetchHeadersRequest(did, dkey, tag));
            res = resp.getMessageHeaders();
        } finally {
            // Wiping sits in finally so the read values are cleared on success and on exception
            // alike; dkey is wiped on its own as well as through the map.
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            // A failure inside open still reaches close here, because session was already
            // assigned.
            if (session != null) {
                session.close();
            }
        }
        // res is assigned only when the try block completes; any exception propagates after the
        // cleanup has run.
        return res;
    }

    /**
     * Sends a DeleteRequest built from the tag and id; the return value of create is not kept.
     */
    public void removeMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            dkey = keys.get(CardSession.DataTag.A.key());
            DdlServices.fetchClient().create(
                    new DeleteRequest(did, dkey, tag, id));
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Sends a GetPathRequest for the tag and id and returns the DWMessage taken from the
     * MessageResponse.
     */
    public DWMessage fetchMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        DWMessage message;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            dkey = keys.get(CardSession.DataTag.A.key());
            MessageResponse resp = DdlServices.fetchClient().create(
                    new GetPathRequest(did, dkey, tag, id));
            // message is set only after create returns, so a thrown exception leaves nothing to
            // return.
            message = resp.getDWMessage();
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
        return message;
    }

    /**
     * Sends a StoreMessageRequest for the tag and id and returns nothing to the caller.
     */
    public void storeMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            dkey = keys.get(CardSession.DataTag.A.key());
            DdlRawResponse resp = DdlServices.fetchClient().create(
                    new StoreMessageRequest(did, dkey, tag, id));
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Same flow as fetchHeaders, but sent as HeaderListRequest.
     */
    public List<DWMessageHeader> fetchHeaderList(String tag)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        List<DWMessageHeader> res;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey dataKey = CardSession.DataTag.A.key();
            keys = session.read(dataKey);
            String did = session.getSessionId();
            dkey = keys.get(CardSession.DataTag.A.key());
            HeaderListResponse respHdr = DdlServices.fetchClient()
                    .create(new HeaderListRequest(did, dkey, tag));
            res = respHdr.getMessageHeaders();
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
        return res;
    }

    /**
     * Sends an UpdateMessageRequest for the tag and id through the same open, read, send and wipe
     * sequence, keeping no result.
     */
    public void updateMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            // As in the other methods, dkey may be null here if the read map lacks the A entry.
            dkey = keys.get(CardSession.DataTag.A.key());
            DdlServices.fetchClient().create(
                    new UpdateMessageRequest(did, dkey, tag, id));
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Same flow as fetchMessage, but sent as ReadMessageRequest.
     */
    public DWMessage readMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        DWMessage message;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            // The key is looked up from the fresh map of this session; nothing is cached between
            // calls, so each method reads it again.
            dkey = keys.get(CardSession.DataTag.A.key());
            MessageResponse resp = DdlServices.fetchClient().create(
                    new ReadMessageRequest(did, dkey, tag, id));
            message = resp.getDWMessage();
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            if (session != null) {
                session.close();
            }
        }
        return message;
    }

    /**
     * Sends a ClearMessageRequest for the tag and id and returns nothing to the caller.
     */
    public void clearMessage(String tag, String id)
            throws AbstractDdlException {
        CardSession session = null;
        Map<CardSession.DataKey, DdlByteArray> keys = null;
        DdlByteArray dkey = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            CardSession.DataKey key = CardSession.DataTag.A.key();
            keys = session.read(key);
            String did = session.getSessionId();
            dkey = keys.get(CardSession.DataTag.A.key());
            DdlRawResponse resp = DdlServices.fetchClient().create(
                    new ClearMessageRequest(did, dkey, tag, id));
        } finally {
            DdlCodec.wipeValues(keys);
            DdlCodec.wipeArray(dkey);
            // Closing comes last, after both wipes, so the session is still open while its read
            // values are cleared.
            if (session != null) {
                session.close();
            }
        }
    }
}
