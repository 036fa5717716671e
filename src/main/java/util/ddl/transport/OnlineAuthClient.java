package util.ddl.transport;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.SparseArray;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.OnlineAuthenticationRequest;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OnlineAuthClient {
    private static char[] stringData;
    private static long stringKey = 0L;

    private static final SparseArray<CardSession.DataTag> typeByCode;

    static {
        initStringData();
        typeByCode = new SparseArray<>();
        typeByCode.put(0x7F01, CardSession.DataTag.TAG_7F01);
        typeByCode.put(0x7F02, CardSession.DataTag.TAG_7F02);
        typeByCode.put(0x7F03, CardSession.DataTag.TAG_7F03);
        typeByCode.put(0x7F04, CardSession.DataTag.TAG_7F04);
        typeByCode.put(0x7F05, CardSession.DataTag.TAG_7F05);
        typeByCode.put(0x7F06, CardSession.DataTag.TAG_7F06);
        typeByCode.put(0x7F07, CardSession.DataTag.TAG_7F07);
        typeByCode.put(0x7F08, CardSession.DataTag.TAG_7F08);
        typeByCode.put(0x7F09, CardSession.DataTag.TAG_7F09);
        typeByCode.put(0x7F10, CardSession.DataTag.TAG_7F10);
        typeByCode.put(0x7F11, CardSession.DataTag.TAG_7F11);
        typeByCode.put(0x7F12, CardSession.DataTag.TAG_7F12);
        typeByCode.put(0x7F13, CardSession.DataTag.TAG_7F13);
        typeByCode.put(0x7F14, CardSession.DataTag.TAG_7F14);
        typeByCode.put(0x7F15, CardSession.DataTag.TAG_7F15);
        typeByCode.put(0x7F16, CardSession.DataTag.TAG_7F16);
    }
    static void initStringData() {
        stringData = new char[]{};
        stringKey = 4306712769117761461L;
    }


    /**
     * Decodes a string stored in the encoded character table.
     */
    private static String decode(int offset, char xorKey, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * Requests an online authentication request for the current card session.
     */
    @NonNull
    public OnlineAuthenticationRequest createRequest(final String tag) throws AbstractDdlException {
        CardSession session = null;
        Map<?, DdlByteArray> dataMap = null;
        DdlByteArray token = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();

            dataMap = session.read(CardSession.DataTag.TOKEN.key());
            String sessionId = session.getSessionId();
            token = dataMap.get(CardSession.DataTag.TOKEN.key());
            final OnlineAuthResult result = (OnlineAuthResult) DdlServices.fetchClient().create(new DdlGetRequest(sessionId, token, tag));
            return result.getRequest();

        } finally {
            DdlCodec.wipeValues(dataMap);
            DdlCodec.wipeArray(token);
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Reads the requested data tags, builds and signs a JWS object with them
     * and sends it for the given authentication request.
     */
    public boolean sendAuthentication(OnlineAuthRequest onlineAuthRequest, final String tag) throws AbstractDdlException, CryptoUtil.CryptoException {
        CardSession session = null;
        Map<?, DdlByteArray> dataMap = null;
        DdlByteArray token = null;
        try {
            session = ProviderSingleton.getInstance();
            session.open();
            dataMap = session.read(CardSession.DataTag.TOKEN.key());
            final String sessionId = session.getSessionId();
            token = dataMap.get(CardSession.DataTag.TOKEN.key());
            final ResponseFactory responseFactory = DdlServices.fetchClient();
            final List<CardSession.DataKey> dataTagsToRead = new ArrayList<>();

            boolean isOptional = onlineAuthRequest.getDataGroups() == null;

            if (!isOptional) {
                for (int requestDataTag : onlineAuthRequest.getDataGroups()) {

                    final CardSession.DataTag dataTag = typeByCode.get(requestDataTag);
                    // 0x8F01 has no mapping but is not reported
                    boolean skipWarning = requestDataTag == 0x8F01;
                    if (dataTag != null) {
                        final CardSession.DataKey dataKey = dataTag.toTag(tag);

                        dataTagsToRead.add(dataKey);

                    } else if (!skipWarning) {
                        Logger.debugLog(decode(28, '\u0000', 27).intern(), decode(55, '\u1839', 14).intern() + HexCodec.toHexPadded(requestDataTag, 4) + decode(69, '\u0000', 11).intern());
                    }
                }
            }

            final byte[] digest = CryptoUtil.computeDigest(tag, onlineAuthRequest.getDecodedBytes());
            final Map<CardSession.DataKey, DdlByteArray> dataIngredients = session.readAll(dataTagsToRead);

            final JSONArray dataArray = toJsonArray(dataIngredients);

            final JWSObject jwsObject = buildJwsObject(onlineAuthRequest.getAuthenticationRequestId(),
                    tag,
                    Base64.encodeToString(digest, Base64.DEFAULT).replace(decode(80, '\u3f21', 1).intern(), ""),
                    dataArray);

            CryptoUtil.sign(tag, jwsObject);
            final StatusVerifiedResponse statusVerifiedResponse = (StatusVerifiedResponse) responseFactory.create(new SendAuthenticationRequest(sessionId, token, onlineAuthRequest.getAccountId(), jwsObject.serialize()));
            return true;
        } finally {
            DdlCodec.wipeValues(dataMap);

            DdlCodec.wipeArray(token);

            if (session != null) {
                session.close();
            }
        }
    }

    private JWSObject buildJwsObject(final String requestId, final String tag, final String encodedDigest, final JSONArray dataArray) {
        final JSONObject payload = new JSONObject();
        payload.put(decode(0, '\u0000', 3).intern(), requestId);
        payload.put(decode(3, '\u639d', 3).intern(), tag);
        payload.put(decode(6, '\u75f5', 9).intern(), encodedDigest);
        payload.put(decode(15, '\u0000', 10).intern(), dataArray);
        payload.put(decode(25, '\u7ab5', 3).intern(), System.currentTimeMillis() / 1000L);
        final Payload jwsPayload = new Payload(payload);

        final JWSHeader jwsHeader = new JWSHeader.Builder(JWSAlgorithm.ES256).build();
        final JWSObject jwsObject = new JWSObject(jwsHeader, jwsPayload);
        return jwsObject;
    }

    private JSONArray toJsonArray(@NonNull final Map<CardSession.DataKey, DdlByteArray> dataTags) {
        final JSONArray dataArray = new JSONArray();
        for (Map.Entry<CardSession.DataKey, DdlByteArray> dataTagEntry : dataTags.entrySet()) {
            final int asReq = typeByCode.keyAt(typeByCode.indexOfValue(dataTagEntry.getKey().getDataTag()));
            final JSONObject jsonObject = new JSONObject();
            final String hexTag = HexCodec.toHexPadded(asReq, 4);

            String b64 = "";
            final byte[] nullOrValue = dataTagEntry.getValue().isNull() ? null : dataTagEntry.getValue().toByteArray();
            if (nullOrValue == null) {
                b64 = "";
            } else {
                b64 = Base64.encodeToString(nullOrValue, Base64.DEFAULT).replace(decode(80, '\u3f21', 1).intern(), "");
            }

            // entries without a value are left out
            if (!b64.isEmpty()) {
                jsonObject.put(decode(81, '\u0000', 3).intern(), hexTag);
                jsonObject.put(decode(84, '\u0000', 4).intern(), b64);
                dataArray.appendElement(jsonObject);
            }
        }
        return dataArray;
    }

}
