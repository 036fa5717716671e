package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.InspectionCase;
import com.gemalto.ddl.sdk.driver.data.OnlineInspectionRequest;
import com.gemalto.ddl.sdk.driver.exceptions.AuthenticationNeededException;
import com.gemalto.ddl.sdk.driver.exceptions.AuthenticationPermanentlyDisabledException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;

import net.minidev.json.JSONObject;

/**
 * Builds the requests and the signed request URLs of online inspection.
 */
public class OnlineInspectionClient {
    private static long key=0;
    private static OnlineInspectionClient instance = null;
    private String baseUrl;
    private static int seed = 0;
    private static int cursor = 1;
    private static char[] encoded;

    static {
        initKeys();
        int next = seed + 51;
        cursor = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    static void initKeys(){
        encoded = new char[]{};
        key = 6173677837142546146L;
    }

    private static String decodeString(int off, char pre, int len) {
        cursor = (seed + 43) % 128;
        char[] data = new char[len];
        int i = 0;
        while (i < len) {
            cursor = (seed + 73) % 128;
            data[i] = (char) (encoded[i + off] ^ i * key ^ pre);
            ++i;
            seed = (cursor + 1) % 128;
        }

        return new String(data);
    }

    private OnlineInspectionClient() throws GeneralException {

        InMemoryConfiguration.ConfigRecord config = DdlServices.findFirstConfig();
        this.baseUrl = config != null ? config.origin : null;
        if (this.baseUrl != null) {
            if (!this.baseUrl.endsWith(decodeString(72, (char) 11250, 1).intern())) {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(this.baseUrl);
                urlBuilder.append(decodeString(72, (char) 11250, 1).intern());
                this.baseUrl = urlBuilder.toString();
            }

        } else {
            throw new GeneralException(decodeString(0, '\u8e9c', 72).intern());
        }
    }

    public static OnlineInspectionClient getInstance() throws GeneralException {
        int next = seed + 35;
        cursor = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        if (instance == null) {
            instance = new OnlineInspectionClient();
        }
        OnlineInspectionClient current = instance;
        cursor = (seed + 53) % 128;
        return current;
    }

    private JWSObject buildJwsObject(@NonNull InspectionRequest req) {
        JSONObject data = new JSONObject();
        data.put(decodeString(106, '\u0000', 3).intern(), decodeString(109, '\u1eb8', 29).intern());
        long time = System.currentTimeMillis() / 1000L;
        data.put(decodeString(138, (char) 59605, 3).intern(), String.valueOf(time));
        data.put(decodeString(141, (char) 0, 3).intern(), req.getDocId());
        data.put(decodeString(144, (char) 0, 3).intern(), decodeString(147, (char) 0, 36).intern());
        data.put(decodeString(183, (char) 10020, 5).intern(), req.getScope());
        Payload jwsPayload = new Payload(data);
        JWSHeader jwsHeader = (new JWSHeader.Builder(JWSAlgorithm.ES256)).build();
        JWSObject jwsObject = new JWSObject(jwsHeader, jwsPayload);
        int next = cursor + 79;
        seed = next % 128;
        if (next % 2 != 0) {
            int check = 33 / 0;
        }
        return jwsObject;

    }

    public OnlineInspectionRequest createRequest(InspectionCase inspectionCase) {
        InspectionRequest request = new InspectionRequest(inspectionCase);
        int next = cursor + 53;
        seed = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return request;
    }

    public OnlineInspectionRequest createRequestFor(String docId, String url) {
        InspectionRequest request = new InspectionRequest(docId, url.replace(this.baseUrl, ""));
        int next = seed + 11;
        cursor = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }

        return request;
    }

    public String buildRequestUrl(OnlineInspectionRequest request) throws AuthenticationPermanentlyDisabledException, GeneralException, AuthenticationNeededException {
        try {
            JWSObject jwsObject = buildJwsObject((InspectionRequest) request);

            String requestUrl;

            try {

                CryptoUtil.sign(((InspectionRequest) request).getDocId(), jwsObject);
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(this.baseUrl);
                urlBuilder.append(jwsObject.serialize().replace(decodeString(73, (char) 441, 1).intern(), ""));
                requestUrl = urlBuilder.toString();
            } catch (CryptoUtil.CryptoException failure) {
                String className = this.getClass().getSimpleName();
                String message;
                try {
                    message = (String) CryptoUtil.CryptoException.class
                            .getMethod(decodeString(74, '\u549e', 19).intern(), null).invoke(failure, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Logger.debugLog(className, message);
                throw new GeneralException(decodeString(93, (char) 51854, 13).intern());
            }
            seed = (cursor + 77) % 128;
            return requestUrl;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
