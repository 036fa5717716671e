/*
 * Sends a prefixed token to a configured HTTP endpoint and hands the signed JSON reply to a
 * progress callback. inspect checks the token prefix, the callback and the endpoint, strips the
 * prefix from the token, and posts an empty body with two decoded headers, one carrying the token,
 * through OkHttp without blocking. On a successful response, parseVerified reads the body as a JWS
 * and takes a Base64 X.509 certificate from its payload. It verifies the signature with that
 * certificate's key, checks the certificate against the pinned one from loadCertificate and checks
 * its validity, then returns the payload without the certificate field. Text and reflected names
 * come from static decoders whose tables the static block fills before any instance exists.
 */
package util.ddl.transport;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.common.inspector.OnlineInspectionProgressCallback;
import com.gemalto.medl.MK;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory;
import com.nimbusds.jose.proc.JWSVerifierFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineInspector {

    /**
     * Target of the POST; when null, inspect throws a GeneralException before any request is
     * built.
     */
    private final String endpointUrl;

    /**
     * Prepended by buildToken, required by hasPrefix and removed by inspect; a null prefix makes
     * hasPrefix throw NullPointerException.
     */
    private final String prefix;

    /**
     * Base64 text of the pinned certificate; when null, loadCertificate yields null and
     * parseVerified then always fails.
     */
    private final String certificate;

    /**
     * Stores the values unchecked; problems with them surface only later, in inspect or
     * parseVerified.
     */
    public OnlineInspector(final String prefix, final String endpointUrl, final String certificate) {
        this.endpointUrl = endpointUrl;
        this.prefix = prefix;
        this.certificate = certificate;
    }

    /**
     * Returns the pinned certificate or null, where null covers both an unset certificate and one
     * that fails to parse. Invalid Base64 makes Base64.decode throw IllegalArgumentException,
     * which is not caught here.
     */
    @Nullable
    private X509Certificate loadCertificate() {
        if (certificate != null) {
            try {
                // The factory type name comes from decodeChars; the cast below relies on the
                // factory producing an X509Certificate.
                final CertificateFactory factory = CertificateFactory.getInstance(decodeChars(0, 5, '\0').intern());
                return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
                        Base64.decode(certificate, Base64.DEFAULT)));
            } catch (CertificateException e) {
                final String tag = getClass().getSimpleName();
                final String message;
                try {
                    // Reads the exception's text through a no-argument Throwable method found by a
                    // decoded name. Any reflection failure is rethrown with the
                    // InvocationTargetException wrapper removed, so the caller sees the real
                    // cause.
                    message = (String) Throwable.class
                            .getMethod(decodeBytes((byte) -encodedBytes[74], (byte) -encodedBytes[73], encodedBytes[32]),
                                    (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    throw rethrow(cause != null ? cause : t);
                }
                // After logging, control falls through to return null, so a broken pinned
                // certificate ends in parseVerified's no-pin failure rather than an exception
                // here.
                Logger.warnLog(tag, message);
            }
        }
        return null;
    }

    /**
     * Returns only when every check passes: the text is a JWS, its payload carries a certificate,
     * the signature verifies, a pinned certificate exists, the token certificate passes the
     * pinned-key check and the certificate is currently valid. Every other outcome throws.
     */
    private JSONObject parseVerified(final String text) throws CertificateException, ParseException, JOSEException, GeneralException, JSONException {
        // Malformed text throws ParseException; any parsed object other than a JWS skips to the
        // final GeneralException.
        final JOSEObject joseObject = JOSEObject.parse(text);
        if (joseObject instanceof JWSObject) {
            final JWSObject jwsToken = (JWSObject) joseObject;
            final net.minidev.json.JSONObject json = jwsToken.getPayload().toJSONObject();

            // The field name is decoded here and again at the removal below; both calls use the
            // same arguments, so the same field is read and removed.
            final String b64x509Cert = json == null ? null : json.getAsString(decodeChars(227, 18, '\0').intern());
            if (b64x509Cert == null) {
                // a payload that is not JSON, or has no certificate, fails as a bad certificate
                throw new CertificateException();
            }
            // The embedded certificate is parsed with the same factory type as the pinned one;
            // parse errors propagate as CertificateException.
            final CertificateFactory factory = CertificateFactory.getInstance(decodeChars(0, 5, '\0').intern());
            final X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
                    Base64.decode(b64x509Cert, Base64.DEFAULT)));

            final Key tokenKey;
            try {
                // keySeed is 220 after the static block, and 220 & 7 is 4, so keyIndex is 4.
                final byte keyIndex = (byte) (keySeed & 7);
                final byte classIndex = encodedBytes[11];
                // A no-argument method on a class loaded by name is invoked on the token
                // certificate, and its result, cast to Key, becomes the signature verification
                // key.
                tokenKey = (Key) Class.forName(decodeBytes(keyIndex, classIndex, classIndex))
                        .getMethod(decodeBytes((byte) -encodedBytes[74], encodedBytes[32], encodedBytes[13]),
                                (Class<?>[]) null)
                        .invoke(x509Cert, (Object[]) null);
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }

            final JWSVerifierFactory verifierFactory = new DefaultJWSVerifierFactory();
            // The factory chooses a verifier from the header's algorithm and the key type, and
            // throws JOSEException when the two do not fit.
            final JWSVerifier tokenVerifier = verifierFactory.createJWSVerifier(jwsToken.getHeader(), tokenKey);

            if (jwsToken.verify(tokenVerifier)) {
                final X509Certificate pinnedCertificate = loadCertificate();
                if (pinnedCertificate != null) {
                    // The token certificate must be signed with the key of the pinned certificate
                    try {
                        try {
                            final byte keyIndex = (byte) (keySeed & 7);
                            final byte classIndex = encodedBytes[11];
                            // This is the same reflective lookup as for the token key, applied to
                            // the pinned certificate.
                            final Object pinnedKey = Class.forName(decodeBytes(keyIndex, classIndex, classIndex))
                                    .getMethod(decodeBytes((byte) -encodedBytes[74], encodedBytes[32], encodedBytes[13]),
                                            (Class<?>[]) null)
                                    .invoke(pinnedCertificate, (Object[]) null);
                            // A one-argument method on the same class is invoked on the token
                            // certificate with the pinned key as argument; its parameter type is
                            // itself loaded by a decoded name. A failed check arrives as one of
                            // the checked exceptions caught below.
                            Class.forName(decodeBytes(keyIndex, classIndex, classIndex))
                                    .getMethod(decodeBytes(encodedBytes[11], (byte) -encodedBytes[7], (byte) -encodedBytes[28]),
                                            Class.forName(decodeBytes((byte) (7 & keySeed), encodedBytes[51],
                                                    (byte) (encodedBytes[82] - 1))))
                                    .invoke(x509Cert, pinnedKey);
                        } catch (Throwable t) {
                            final Throwable cause = t.getCause();
                            // Throwing the unwrapped cause inside the inner try lets the outer
                            // catch clauses sort signature failures from everything else.
                            throw cause != null ? cause : t;
                        }
                    } catch (SignatureException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException e) {
                        // Signature, algorithm, key and provider failures all become one
                        // GeneralException; any other throwable is rethrown unchanged below.
                        throw new GeneralException(decodeChars(291, 32, '\u5581').intern());
                    } catch (Throwable t) {
                        throw rethrow(t);
                    }
                    // Expired or not-yet-valid certificates throw CertificateException subclasses,
                    // and this check runs only after both signatures have passed.
                    x509Cert.checkValidity();
                    // This edits the payload map read earlier, so the caller's JSON holds the
                    // other claims but not the certificate.
                    json.remove(decodeChars(227, 18, '\0').intern());
                    // Converts from the minidev JSON type to org.json by serializing and parsing
                    // again.
                    return new JSONObject(json.toJSONString());
                }
                // Reached when no pinned certificate is available, even though the token signature
                // verified.
                throw new GeneralException(decodeChars(266, 25, '\ua94b').intern());

            } else {
                throw new GeneralException(decodeChars(245, 21, '\u5492').intern());
            }
        }
        // Reached for any parsed object that is not a JWS.
        throw new GeneralException(decodeChars(216, 11, '\0').intern());
    }

    /**
     * The checks run in order (prefix, callback, endpoint), and each failure throws synchronously.
     * Once the request is queued, results arrive only through the callback on an OkHttp thread. A
     * null token fails inside hasPrefix with NullPointerException.
     */
    @MK
    public void inspect(String token, final OnlineInspectionProgressCallback callback) throws GeneralException {
        if (hasPrefix(token)) {
            if (callback != null) {
                if (endpointUrl != null) {
                    // The endpoint is logged only when two decoded constants compare equal.
                    if (decodeChars(102, 5, '\u9138').intern().equals(decodeChars(107, 17, '\0').intern())) {
                        Logger.warnLog(decodeChars(124, 23, '\0').intern(), decodeChars(147, 20, '\u9a20').intern() + endpointUrl);
                    }
                    // replace removes every occurrence, not just a leading one: with prefix "X:"
                    // the token "X:abX:c" becomes "abc". A second decoded substring is removed the
                    // same way.
                    token = token.replace(prefix, "").replace(decodeChars(167, 1, '\0').intern(), "");
                    // The POST body is empty and has no media type; the token travels only in a
                    // header.
                    RequestBody body = RequestBody.create(null, new byte[]{});
                    Request request = new Request.Builder()
                            .url(endpointUrl)
                            .addHeader(decodeChars(168, 13, '\u7406').intern(), decodeChars(181, 7, '\u4df8').intern() + token)
                            .addHeader(decodeChars(188, 12, '\0').intern(), decodeChars(200, 16, '\ucf6c').intern())
                            .post(body)
                            .build();

                    // A new client is built for each inspection, and enqueue returns at once.
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    client.newCall(request).enqueue(new Callback() {
                        private static final long longSeed = 5650795310177998272L;

                        private final byte[] keyBytes = new byte[]{};

                        // Decodes an obfuscated string from keyBytes
                        private String decodeCallbackBytes(byte lengthSeed, int indexSeed, int valueSeed) {
                            int index = 4 - indexSeed * 2;
                            int value = 103 - valueSeed * 3;
                            final byte[] result = new byte[19 - lengthSeed * 2];
                            final int last = result.length - 1;
                            int position = 0;
                            while (true) {
                                result[position] = (byte) value;
                                if (position == last) {
                                    return new String(result, 0);
                                }
                                value = value - keyBytes[index] - 2;
                                index++;
                                position++;
                            }
                        }

                        // Decodes an obfuscated string whose first char is the key
                        private String decodeText(String text) {
                            char[] chars = text == null ? null : text.toCharArray();
                            char key = chars[0];
                            char[] decoded = new char[chars.length - 1];
                            int pos = 1;
                            while (pos < chars.length) {
                                decoded[pos - 1] = (char) (chars[pos] ^ (pos * key) ^ longSeed);
                                pos++;
                            }
                            return new String(decoded);
                        }

                        @Override
                        public void onFailure(final Call call, final IOException e) {
                            final String message;
                            try {
                                final byte key = keyBytes[4];
                                message = (String) Throwable.class
                                        .getMethod(decodeCallbackBytes(key, key, key), (Class<?>[]) null)
                                        .invoke(e, (Object[]) null);
                            } catch (Throwable t) {
                                final Throwable cause = t.getCause();
                                throw rethrow(cause != null ? cause : t);
                            }
                            callback.onFailure(message);
                            final String tag = getClass().getSimpleName();
                            final StringBuilder builder = new StringBuilder(decodeText("").intern());
                            final String detail;
                            try {
                                final byte key = keyBytes[4];
                                detail = (String) Throwable.class
                                        .getMethod(decodeCallbackBytes(key, key, key), (Class<?>[]) null)
                                        .invoke(e, (Object[]) null);
                            } catch (Throwable t) {
                                final Throwable cause = t.getCause();
                                throw rethrow(cause != null ? cause : t);
                            }
                            builder.append(detail);
                            Logger.warnLog(tag, builder.toString());
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            Logger.warnLog(decodeText("").intern(), decodeText("").intern() + response.code());
                            if (response.isSuccessful()) {
                                try {
                                    // string() reads and closes the body, so each branch reads it
                                    // once; an IOException propagates to OkHttp.
                                    final String responseText = response.body().string();
                                    Logger.warnLog(decodeText("").intern(), decodeText("").intern() + responseText);
                                    // Verification runs on OkHttp's callback thread, not the
                                    // thread that called inspect.
                                    final JSONObject json = parseVerified(responseText);
                                    callback.onSuccess(json);
                                } catch (JSONException | CertificateException | ParseException | JOSEException | GeneralException e) {
                                    final String tag = decodeText("").intern();
                                    final String message;
                                    try {
                                        final byte key = keyBytes[4];
                                        message = (String) Throwable.class
                                                .getMethod(decodeCallbackBytes(key, key, key), (Class<?>[]) null)
                                                .invoke(e, (Object[]) null);
                                    } catch (Throwable t) {
                                        final Throwable cause = t.getCause();
                                        throw rethrow(cause != null ? cause : t);
                                    }
                                    Logger.warnLog(tag, message);
                                    final String failure;
                                    try {
                                        final byte key = keyBytes[4];
                                        failure = (String) Throwable.class
                                                .getMethod(decodeCallbackBytes(key, key, key), (Class<?>[]) null)
                                                .invoke(e, (Object[]) null);
                                    } catch (Throwable t) {
                                        final Throwable cause = t.getCause();
                                        throw rethrow(cause != null ? cause : t);
                                    }
                                    // The same exception text that was logged is also passed to
                                    // the callback.
                                    callback.onFailure(failure);
                                }
                            } else {
                                // The error body is read only for logging; the callback gets a
                                // fixed text.
                                Logger.warnLog(decodeText("").intern(), decodeText("").intern() + response.body().string());
                                callback.onFailure(decodeText("").intern());
                            }
                        }
                    });
                } else
                    throw new GeneralException(decodeChars(66, 36, '\0').intern());
            } else
                throw new GeneralException(decodeChars(43, 23, '\uba7e').intern());
        } else
            throw new GeneralException(decodeChars(23, 20, '\0').intern());
    }

    /**
     * Joins the properties with commas: ("a", "b") builds ",a,b", and substring(1) gives "a,b".
     * With no properties the builder is empty, and substring(1) throws
     * StringIndexOutOfBoundsException.
     */
    public String buildToken(final String... properties) throws JSONException {
        final StringBuilder pBuilder = new StringBuilder();
        for (final String property : properties) {
            pBuilder.append(',');
            pBuilder.append(property);
        }
        final JSONObject json = new JSONObject();
        json.put(decodeChars(5, 5, '\u307d').intern(), pBuilder.substring(1));
        json.put(decodeChars(10, 3, '\u900b').intern(), decodeChars(13, 10, '\0').intern());
        // Base64.DEFAULT inserts line breaks and a trailing newline, and getBytes uses the
        // platform default charset.
        return prefix + Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
    }

    @MK
    public boolean hasPrefix(final String text) {
        return text.startsWith(prefix);
    }

    /**
     * Assigns the tables read by decodeChars; it must run before any decodeChars call.
     */
    static void initStatics() {
        charTable = new char[] {};
        longKey = -231271970826294714L;
    }

    /**
     * Each output char is the table char XOR the low 16 bits of i*longKey, then XOR key. At i = 0
     * the product is 0, so only key changes the first char.
     */
    private static String decodeChars(int start, int length, char key) {
        final char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            char c = charTable[start + i];
            long temp = longKey;
            int position = i;
            temp = (long) position * temp;
            c = (char) (c ^ (int) temp);
            // Apply additional key
            c ^= key;
            buffer[i] = c;
        }
        return new String(buffer);
    }

    /**
     * Read from index start onward by decodeChars.
     */
    private static char[] charTable;

    /**
     * Multiplier in decodeChars.
     */
    private static long longKey;
    /**
     * Read by decodeBytes starting at index 60 - indexSeed.
     */
    private static final byte[] encodedBytes;
    /**
     * This initializer runs before the static block below, which then sets the value to 220.
     */
    private static int keySeed = 0;

    // Decodes an obfuscated string from encodedBytes
    private static String decodeBytes(byte valueSeed, short indexSeed, short lengthSeed) {
        final byte[] result = new byte[30 - lengthSeed];
        final int last = result.length - 1;
        int value = 118 - valueSeed * 3;
        int index = 60 - indexSeed;
        int position = 0;
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            value = value + -encodedBytes[index] - 3;
            index++;
            position++;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The order matters: initStatics fills charTable and longKey, then encodedBytes is set,
        // then keySeed.
        initStatics();
        encodedBytes = new byte[]{};
        keySeed = -100 + 320;
    }

}
