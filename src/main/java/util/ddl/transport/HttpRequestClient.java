/*
 * Sends HTTP(S) requests described by a BaseRequest and hands the raw response body and headers
 * back to that request to parse. create picks a base URL from the request's code and substitutes
 * the host into the path, then calls executeRequest. executeRequest reads timeouts from the app
 * configuration, opens the connection, sets headers, applies a shared TLS socket factory and the
 * certificate pinner for HTTPS, writes any POST payload and reads the body through readStream.
 * Config keys, log texts and error messages come from decryptString over a static char table, and
 * names of reflectively called stream methods come from decodeString over a static byte table; the
 * static initializer fills both tables before any instance exists. The static counters action and
 * defaultConstState are updated mod 128 throughout, and their parity picks branches in several
 * methods.
 */
package util.ddl.transport;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;
import com.gemalto.ddl.sdk.driver.exceptions.NoServerConnectionException;
import com.gemalto.ddl.sdk.driver.exceptions.ServerConnectionTimedOutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implementation of a ResponseFactory used to perform requests to the server
 */
public class HttpRequestClient implements ResponseFactory {
    /**
     * Built on the first HTTPS request with a null argument, then reused for every later HTTPS
     * connection of any instance.
     */
    private static TlsSocketFactory sslSocketFactory;
    /**
     * Zero until initStrings runs; decryptString output depends on it, so initStrings must run
     * before any decryption.
     */
    private static long xorKey = 0L;
    /**
     * Set by initTables to 219 or 13291 depending on parity; masked with & 5 or & 3 to form an
     * index seed for decodeString (219 & 5 = 1, 219 & 3 = 3).
     */
    private static int counter = 0;
    private static char[] strings;
    private static byte[] invokes;
    /**
     * Starts at 1. Every later update has the form (nonnegative sum) % 128, so this and
     * defaultConstState stay in 0..127.
     */
    private static int action = 1;
    private static int defaultConstState;

    /**
     * May be null, in which case HTTPS connections are used without a pin check.
     */
    private final CertificatePinner pinner;
    /**
     * Base URLs: primaryUrl is prefixed for request code 2 and secondaryUrl for code 1; host
     * replaces a placeholder in the request path.
     */
    private final String primaryUrl;
    private final String secondaryUrl;
    private final String host;
    /**
     * When non-null, notified after a 200 response's input stream is obtained but before its body
     * is read, so it fires even if reading then fails.
     */
    private Completable listener = null;

    static {
        // Order matters: the field initializers have run (action = 1, defaultConstState = 0), so
        // initTables sees check = 77, sets counter to 219, and defaultConstState ends at (77 +
        // 107) % 128 = 56 after the last line.
        initStrings();
        initTables();
        sslSocketFactory = null;
        defaultConstState = (action + 107) % 128;
    }

    /**
     * The secondary URL comes before the primary one in the parameter list, unlike the field
     * order, so callers must pass them in this order.
     */
    public HttpRequestClient(CertificatePinner pinner
        , String secondaryUrl, String primaryUrl
        , String host) {
        this.pinner = pinner;
        this.secondaryUrl = secondaryUrl;
        this.primaryUrl = primaryUrl;
        this.host = host;
    }

    /**
     * Decodes a string from the byte table
     * @param indexSeed     selects the start position in the byte table
     * @param valueSeed     selects the first character
     * @param lengthSeed    13 minus the length of the result
     * @return              Decoded string
     */
    private static String decodeString(short indexSeed, short valueSeed, int lengthSeed) {
        // Builds length = 13 - lengthSeed bytes. The first byte is 119 - valueSeed, and each
        // following byte adds table[++index] + 6 to the previous one, starting from index = 31 - 4
        // * indexSeed. With indexSeed 0 the deltas are read from table[32] on, so the bytes read
        // must stay inside the 35-entry table.
        int length = 13 - lengthSeed;
        int value = 119 - valueSeed;
        int index = 31 - indexSeed * 4;
        byte[] table = invokes;
        byte[] decodedArray = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + index + 6;
            defaultConstState = (action + 39) % 128;
        }
        int position = -1;
        while (true) {
            position++;
            decodedArray[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor maps each byte b to char (0 << 8) | (b & 0xff), so each
                // result char is in 0..255.
                return new String(decodedArray, 0);
            }
            index++;
            int delta = table[index];
            // These counter updates do not feed into the decoded bytes.
            action = (defaultConstState + 109) % 128;
            value = value + delta + 6;
            defaultConstState = (action + 39) % 128;
        }
    }

    /**
     * Fills the character table and key used by decryptString
     */
    private static void initStrings() {
        strings = new char[]{'{', (char) -3631, (char) -7377, (char) -11135, (char) -14603, (char) -18345,
                (char) -22102, (char) -25654, (char) -29364, '\u7eb0', (char) -29352, '\u7cf6',
                '\u6e08', '\u59ae', '\u4bcd', '\u357d', '\u2483', '\u169b', 'l', (char) -3170, (char) -731,
                (char) -4283, (char) -8540, (char) -14301,
                (char) -17831, (char) -23056, (char) -26877, (char) -31060, '\u70d9', '\u627d', '\u405c',
                (char) -19982, (char) -23796, (char) -27478, (char) -31031, (char) -1927,
                (char) -5753, (char) -9313, (char) -12935, '\u3e90', '\u302e', '\u224b', '\u13eb', '\u0530',
                '\u7740', '\u68f0', '\u5a0d',
                '\u4ba9', (char) -17018, (char) -20615, (char) -24385, (char) -27946, (char) -31623, (char) -2674,
                (char) -6337, (char) -9893, 'C', (char) -3638, (char) -7388, (char) -11135,
                (char) -14607, (char) -18342, (char) -22102, (char) -25622, (char) -29370, '\u7eaa', '\u7052',
                '\u6263', '\u53d3', '\u4541', ' ', (char) -3688,
                (char) -7318, (char) -22431, 'C', (char) -3638, (char) -7388, (char) -11135, (char) -14607,
                (char) -18342, (char) -22102, (char) -25622, (char) -29369, '\u7ea3', '\u7052',
                '\u6264', '\u53c9', '\u4502', '\u3765', '\u28ce', '\u1a23', '\u0b86', (char) -516, (char) -4278,
                (char) -8056, '\u69eb',
                (char) -26542, (char) -30019, (char) -17124, (char) -20713, (char) -11777, (char) -16369,
                (char) -3502, (char) -6940, '\u171c', '\u19f1', '\u0bd7', '\u3a70',
                '\u2ca6', '\u5ec0', '\u4132', '\u73d3', 'R', (char) -3648, (char) -7383, (char) -11126,
                (char) -14595, (char) -18353, (char) -22089, (char) -25619,
                (char) -29361, '\u7eed', '\u7000', '\u6272', '\u53cf', '\u4511', '\u3769', '\u28c5', '\u1a23',
                '\u0b90', (char) -7814,
                '\u10fe', '\u025e', '\u35a9', '\u27c5', '\u597e', '\u489a', '\u7ad8', '\u6c72', (char) -24694,
                (char) -28381, (char) -31997,
                (char) -19718, (char) -23504, (char) -10671, (char) -13830, (char) -1267, (char) -5449, '\u1ccb',
                '\u0e6f', 'H', (char) -3599, (char) -7394, (char) -11073, (char) -14668,
                (char) -18342, (char) -22095, (char) -25619, (char) -29370, '\u7ea8', '\u7011', '\u6263', '\u53d5',
                '\u450e', '\u3768', '\u288b',
                '\u1a24', '\u0b9c', (char) -521, (char) -4262, (char) -8064, (char) -11607, (char) -15295,
                (char) -19034, (char) -22772, '\u6df3', (char) -25503, (char) -29042,
                (char) -18122, (char) -21680, (char) -10833, (char) -15359, (char) -2469, (char) -8002, '\u1333',
                '\u1d90', '\u0ff5', '\u3e5a', '\u28f7',
                '\u5ad3', '\u4572', '\u7788', '\u662d', (char) -28599, (char) -32022, (char) -29402, (char) -16554,
                (char) -22025, (char) -10229};
        // decryptString XORs each character with the low 16 bits of i * xorKey, so this key and the
        // table above must change together. The table is read as back-to-back slices (offset,
        // length): 0/10, 10/20, 30/26, 56/14, 70/3, 73/1, 74/21, 95/17, 112/18, 130/20, 150/25,
        // 175/24. Changing one slice's length shifts every later offset.
        xorKey = -469497250714291803L;
    }

    /**
     * Decrypts a string from the character table
     * @param offset        Offset index from which to begin decrypting
     * @param mask          value to decode ^= with
     * @param length        Number of characters to decode
     * @return              Decoded name string
     */
    private static String decryptString(int offset, char mask, int length) {
        int c = defaultConstState + 97;
        action = c % 128;

        // The result has exactly length chars; a length of 0 yields an empty string.
        char[] b = new char[length];

        for (int i = 0; i < length; i++) {
            defaultConstState = (action + 5) % 128;
            // The key depends on the position inside the slice, not in the table. Only the low 16
            // bits of i * xorKey survive the char cast. offset + length must not exceed
            // strings.length, or this throws ArrayIndexOutOfBoundsException.
            b[i] = (char) (strings[offset + i] ^ i * xorKey ^ mask);
        }
        return new String(b);
    }

    /**
     * Read data from an InputStream to a byte array
     * @param in                data to convert
     * @return                  data converted to byte array, or null if there is no stream
     * @throws IOException      error occurred reading InputStream
     */
    private static byte[] readStream(InputStream in) throws IOException {
        // Returns null for a null stream; the callers in this class only pass non-null streams.
        try {
            if (in == null) {
                int check = defaultConstState + 85;
                action = check % 128;
                if (check % 2 == 0) {
                    // always throws ArithmeticException
                    int trap = 94 / 0;
                }
                return null;
            }
            int size;
            try {
                // Calls a no-argument InputStream method chosen by decodeString and uses its int
                // result as the initial capacity of the output buffer; the buffer still grows as
                // needed.
                size = ((Integer) InputStream.class
                        .getMethod(decodeString((byte) -invokes[23], (byte) 22, (byte) invokes[10]), null)
                        .invoke(in, null)).intValue();
            } catch (Throwable e) {
                // Reflection wraps the stream's own exception in an InvocationTargetException, so
                // the cause is rethrown to keep the original IOException. If there is no cause, as
                // with NoSuchMethodException, the reflective error itself is thrown.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(size);
            // Reads in 8 KB chunks. Only a negative count ends the loop, and a zero count just
            // reads again; the returned array holds exactly the bytes read.
            byte[] buffer = new byte[8192];
            while (true) {
                int readCnt;
                try {
                    byte second = invokes[26];
                    readCnt = ((Integer) InputStream.class
                            .getMethod(decodeString((byte) 0, second, (byte) (second + 4)), byte[].class)
                            .invoke(in, new Object[]{buffer})).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (readCnt < 0) {
                    return outputStream.toByteArray();
                }
                action = (defaultConstState + 17) % 128;
                outputStream.write(buffer, 0, readCnt);
            }
        } catch (Throwable thrown) {
            // Lets checked Throwables from the reflective calls escape unchanged even though the
            // method declares only IOException.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Primary internet methods for performing actions with the server
     * @param url           Address of the request
     * @param method        Type of request (post, get, etc)
     * @param payload       Data load for the request
     * @param headers       HTTP headers for the request
     * @return              Response from the server excluding errors
     * @throws AbstractDdlException     Exception thrown if an error occurs during the connection
     */
    private Pair<byte[], Map<String, List<String>>>
    executeRequest(String url, DdlReqMethod method, byte[] payload
        , Map<String, List<String>> headers) throws AbstractDdlException {
        try {
            // get timeouts
            MapConfiguration conf = AppContext.getInstance().getConfiguration();
            // Both values are strings parsed as milliseconds; a missing or non-numeric value
            // throws NumberFormatException before any connection is opened.
            int readTimeout = Integer.parseInt((String) conf.get(decryptString(10, (char) 0x8d36, 20).intern()));
            int connectTimeout = Integer.parseInt((String) conf.get(decryptString(30, (char) 0x4032, 26).intern()));
            // The entry is held for the whole request and released in the finally below on every
            // path, success or failure.
            Object entry = ProviderLoader.acquireFirstEntry();
            try {
                HttpURLConnection con = null;
                InputStream in = null;
                Pair<byte[], Map<String, List<String>>> response;
                try {
                    // open a connection
                    URL u = new URL(url);
                    String tag = this.getClass().getSimpleName();
                    String msg = decryptString(56, (char) 0, 14).intern();
                    msg += u.toString();
                    Logger.warnLog(tag, msg);

                    // set up connection, read out response code and message
                    con = (HttpURLConnection) u.openConnection();
                    // Caches are off so every call reaches the server.
                    con.setUseCaches(false);
                    con.setReadTimeout(readTimeout);
                    con.setConnectTimeout(connectTimeout);
                    con.setRequestMethod(method.toString());

                    // allow to write to connection as well in case of POST request
                    if (method == DdlReqMethod.POST) {
                        action = (defaultConstState + 87) % 128;
                        con.setDoOutput(true);
                        con.setDoInput(true);
                    }

                    // add headers
                    Iterator<Map.Entry<String, List<String>>> itr = headers.entrySet().iterator();
                    defaultConstState = (action + 79) % 128;
                    while (itr.hasNext()) {
                        Map.Entry<String, List<String>> pair = itr.next();
                        String logTag = this.getClass().getSimpleName();
                        String headerLine = pair.getKey();
                        headerLine += decryptString(70, (char) 0, 3).intern();
                        headerLine += TextUtils.join(decryptString(73, (char) 0xa84d, 1).intern(),
                                pair.getValue());
                        Logger.warnLog(logTag, headerLine);
                        con.setRequestProperty(pair.getKey(),
                                TextUtils.join(decryptString(73, (char) 0xa84d, 1).intern(), pair.getValue()));
                    }

                    // specifying cert pinning
                    if (con instanceof HttpsURLConnection) {
                        action = (defaultConstState + 125) % 128;
                        if (sslSocketFactory == null) {
                            try {
                                sslSocketFactory = new TlsSocketFactory(null);
                            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                                throw new NoServerConnectionException(e);
                            }
                        }
                        ((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
                    }

                    con.connect();

                    // Pin verification runs after the handshake and before any payload is written;
                    // if verify throws, the catch below disconnects without sending the body.
                    if (con instanceof HttpsURLConnection) {
                        action = (defaultConstState + 69) % 128;
                        if (pinner != null) {
                            defaultConstState = (action + 89) % 128;
                            pinner.verify((HttpsURLConnection) con);
                        }
                    }

                    // send the data if there was any (i.e. POST request case)
                    if (method == DdlReqMethod.POST) {
                        OutputStream out = con.getOutputStream();
                        try {
                            if (payload.length > 0) {
                                int check = defaultConstState + 65;
                                action = check % 128;
                                if (check % 2 == 0) {
                                    // always throws ArithmeticException
                                    int trap = 16 / 0;
                                }
                                try {
                                    byte first = invokes[6];
                                    OutputStream.class
                                            .getMethod(decodeString(first, (byte) (first - 2), (byte) invokes[20]),
                                                    byte[].class)
                                            .invoke(out, new Object[]{payload});
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        } catch (Throwable writeFailure) {
                            if (out != null) {
                                try {
                                    OutputStream.class
                                            .getMethod(decodeString((byte) (counter & 5), (byte) -invokes[22],
                                                    (byte) invokes[20]), null)
                                            .invoke(out, null);
                                    action = (defaultConstState + 43) % 128;
                                } catch (Throwable e) {
                                    Throwable closeFailure = e.getCause();
                                    if (closeFailure == null) {
                                        closeFailure = e;
                                    }
                                    try {
                                        Throwable.class
                                                .getMethod(decodeString((byte) invokes[26], (byte) 22, (byte) 0),
                                                        Throwable.class)
                                                .invoke(writeFailure, closeFailure);
                                    } catch (Throwable e2) {
                                        Throwable cause = e2.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw e2;
                                    }
                                }
                            }
                            throw writeFailure;
                        }
                        // After a successful write the stream is closed with the same reflective
                        // call as in the failure path, before the response code is requested.
                        if (out != null) {
                            int check = action + 17;
                            defaultConstState = check % 128;
                            if (check % 2 != 0) {
                                // always throws ArithmeticException
                                int trap = 18 / 0;
                            }
                            try {
                                OutputStream.class
                                        .getMethod(decodeString((byte) (counter & 5), (byte) -invokes[22],
                                                (byte) invokes[20]), null)
                                        .invoke(out, null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                    }

                    // get server's response back
                    Logger.warnLog(getClass().getSimpleName(), decryptString(74, (char) 0, 21).intern());
                    // Only 200 counts as success; any other code, including other 2xx codes such
                    // as 204, becomes a BadServerResponseException.
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = con.getInputStream();
                        Logger.warnLog(this.getClass().getSimpleName(), decryptString(112, (char) 0, 18).intern());
                        if (listener != null) {
                            action = (defaultConstState + 71) % 128;
                            listener.onComplete();
                        }
                        if (in == null) {
                            throw new BadServerResponseException(decryptString(130, (char) 0xe134, 20).intern());
                        }
                        // The whole body is read into memory while the connection is still open;
                        // headers come from getHeaderFields on the same connection.
                        response = new Pair<>(readStream(in), con.getHeaderFields());
                    } else {
                        Logger.debugLog(getClass().getSimpleName(),
                                decryptString(95, (char) 0x69a3, 17).intern() + responseCode);
                        // The error body, if any, is logged at debug level and then the exception
                        // is thrown with the status code appended. err is kept in in so the catch
                        // below closes it.
                        InputStream err = con.getErrorStream();
                        in = err;
                        if (err != null) {
                            Logger.debugLog(this.getClass().getSimpleName(), new String(readStream(err)));
                        }
                        throw new BadServerResponseException(decryptString(95, (char) 0x69a3, 17).intern()
                                + String.valueOf(responseCode));
                    }
                } catch (Throwable failure) {
                    if (in != null) {
                        int check = defaultConstState + 111;
                        action = check % 128;
                        try {
                            if (check % 2 == 0) {
                                InputStream.class
                                        .getMethod(decodeString((byte) (counter & 3), (byte) -invokes[65],
                                                (byte) invokes[23]), null)
                                        .invoke(in, null);
                            } else {
                                InputStream.class
                                        .getMethod(decodeString((byte) (counter & 5), (byte) -invokes[22],
                                                (byte) invokes[20]), null)
                                        .invoke(in, null);
                            }
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                    throw failure;
                }
                // On success the body is already a byte array, so the stream is closed and the
                // connection disconnected before the pair is returned.
                if (in != null) {
                    try {
                        InputStream.class
                                .getMethod(decodeString((byte) (counter & 5), (byte) -invokes[22],
                                        (byte) invokes[20]), null)
                                .invoke(in, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // finally close the connection
                if (con != null) {
                    con.disconnect();
                }
                return response;
            } catch (SocketTimeoutException e) {
                throw new ServerConnectionTimedOutException(decryptString(150, (char) 0, 25).intern(), e);
            } catch (IOException e) {
                // Any other IOException, including MalformedURLException from new URL, becomes
                // NoServerConnectionException; AbstractDdlException from the pinner or a bad
                // response passes through unchanged.
                throw new NoServerConnectionException(decryptString(175, (char) 0x6db6, 24).intern(), e);
            } finally {
                ProviderLoader.releaseEntry(entry);
            }
        } catch (Throwable thrown) {
            // Rethrows unchanged whatever escapes, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the byte table used by decodeString
     */
    private static void initTables() {
        // Run from the static initializer with defaultConstState still 0, so check is 77, odd, and
        // counter becomes 219.
        int check = defaultConstState + 77;
        action = check % 128;
        // 35 entries, read by decodeString as a start value plus successive deltas.
        invokes = new byte[]{107, -120, -27, 42, 15, -27, 2, -3, -17, -5, 4, -13, -3, -6, -23, 28, -11, -6, -4,
                -19, 8, -6, -20, -7, -11, -15, 5, -21, 3, -3, -2, -20, -19, -10, -3};
        if (check % 2 == 0) {
            counter = 13291;
        } else {
            counter = 219;
        }
        defaultConstState = (action + 39) % 128;
    }

    @Override
    public <T extends BaseResponse> T create(BaseRequest req) throws AbstractDdlException {
        int c = defaultConstState + 77;
        action = (c % 128);
        byte[] payload = req.getBody();
        Map<String, List<String>> headers = req.getHeaders();
        int code = req.getCode();
        if (c % 2 == 0) {
            // always throws NullPointerException
            int length = ((Object[]) null).length;
        }
        String url = "";
        switch (code) {
            case 1:
                url = secondaryUrl + req.getPath().replace(decryptString(0, (char) 0, 10).intern(), host);
                break;
            case 2:
                url = primaryUrl + req.getPath().replace(decryptString(0, (char) 0, 10).intern(), host);
                break;
            case 99:
                url = req.getPath().replace(decryptString(0, (char) 0, 10).intern(), host);
                break;
        }
        Logger.warnLog(this.getClass().getSimpleName(), url);

        Pair<byte[], Map<String, List<String>>> resp = executeRequest(url, req.getMethod(), payload, headers);
        // The request parses its own body and headers. The cast to T is unchecked, so a mismatched
        // T surfaces as ClassCastException where the caller assigns the result.
        BaseResponse response = req.parseResponse(resp.first, resp.second);
        action = (defaultConstState + 67) % 128;
        return (T) response;
    }

    /**
     * Rethrows a throwable without declaring it
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
