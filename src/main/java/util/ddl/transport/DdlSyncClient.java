/*
 * Keeps wallets and their documents in a CardSession store in step with a remote service, and
 * reads them back. sync opens the shared session from ProviderSingleton and compares the remote
 * wallet list with loadWallets. It clears stale entries through removeWallet and removeDocument,
 * then for each document either registers a key (fetchAndStoreWallet, createSignedPayload) or
 * downloads and decrypts content (processWallet, decryptPayload). loadDocument, listDocuments,
 * loadIds and loadAssetBytes read stored values back; sensitive values travel as DdlByteArray and
 * are wiped through DdlCodec after use. Constants and reflective names come from static tables
 * that the static initializer fills before any other call.
 */
package util.ddl.transport;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.callbacks.DownloadStatusCallback;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlDocument;
import com.gemalto.ddl.sdk.driver.data.DdlWallet;
import com.gemalto.ddl.sdk.driver.data.InspectionCase;
import com.gemalto.ddl.sdk.driver.exceptions.AuthenticationNeededException;
import com.gemalto.ddl.sdk.driver.exceptions.WalletDownloadException;
import com.gemalto.medl.MK;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jwt.EncryptedJWT;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Instances carry only a Context; all stored data is reached through the session that
 * ProviderSingleton.getInstance() returns, so every instance acts on that same session.
 */
public class DdlSyncClient {
    private static int state = 0;
    /**
     * Log tag for the warnLog calls, set to the class's simple name in the static initializer once
     * the tables are built.
     */
    private static final String TAG;
    /**
     * Char table of 872 entries that decodeStringAt reads; filled once by initTables.
     */
    private static char[] decodeChars;
    /**
     * Multiplier that decodeStringAt mixes into each char according to its position; set by
     * initTables.
     */
    private static long decodeKey = 0L;
    // Rolling counters that drive the opaque branch checks throughout this class.
    private static int offset = 0;
    /**
     * Byte table walked by decodeString. Callers also index it directly to form decodeString's
     * arguments, so initKeyBytes must have assigned it before any reflective lookup runs.
     */
    private static byte[] decodeTable;
    private static int sequence = 1;
    /**
     * Android context handed to CryptoUtil.getOrCreateKeyPair when a document's device key pair is
     * obtained.
     */
    private final Context context;

    /**
     * Stores the context only; no session is opened until a public method runs.
     */
    public DdlSyncClient(Context context) {
        this.context = context;
    }

    /**
     * Reads the wallet's DOCUMENT_LIST entry, parses it as a JSON array of WalletRecord objects
     * and returns their uuids in array order. A missing or null entry yields an empty list. The
     * session is left open, so sync and listDocuments keep using it afterwards.
     */
    private List<String> loadIds(String walletId) throws AbstractDdlException {
        try {
            CardSession.DataKey key = CardSession.DataTag.DOCUMENT_LIST.key(walletId);
            List arrayList = new ArrayList<>();
            Map map = null;
            try {
                try {
                    map = ProviderSingleton.getInstance().read(key);
                    // Both presence and a non-null payload are required; otherwise the loop is
                    // skipped and the empty list is returned.
                    if (map.containsKey(key) && !((DdlByteArray) map.get(key)).isNull()) {
                        // bytesToString copies and wipes the raw bytes, but the DdlByteArray stays
                        // in the map and is wiped later along with the map.
                        JSONArray jSONArray = new JSONArray(bytesToString((DdlByteArray) map.get(key)));
                        int i = 0;
                        while (i < jSONArray.length()) {
                            int i1 = sequence + 25;
                            offset = i1 % 128;
                            arrayList.add(WalletRecord.fromJson(jSONArray.getJSONObject(i)).getUuid());
                            if (i1 % 2 != 0) {
                                i += 120;
                            } else {
                                i++;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed list is logged with a string obtained reflectively from the
                    // exception, then reported as WalletDownloadException, so callers see one
                    // exception type for every parse failure here.
                    String simpleName = getClass().getSimpleName();
                    String message;
                    try {
                        // Method.invoke wraps whatever the target throws in
                        // InvocationTargetException; the catch unwraps it through getCause so the
                        // original exception propagates, and rethrows the throwable itself when it
                        // has no cause, as for a failed lookup.
                        message = (String) JSONException.class.getMethod(
                                decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1))).invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw cause != null ? cause : t;
                    }
                    Logger.errorLog(simpleName, message);
                    throw new WalletDownloadException(decodeStringAt(692, '\0', 28).intern());
                }
            } catch (Throwable e) {
                if (map != null) {
                    DdlCodec.wipeValues(map);
                }
                throw e;
            }
            // The success path also wipes the map; the uuids already copied into arrayList are
            // plain strings and are unaffected.
            if (map != null) {
                int i1 = sequence + 47;
                offset = i1 % 128;
                if (i1 % 2 != 0) {
                    DdlCodec.wipeValues(map);
                    int trap = 3 / 0;
                    return arrayList;
                }
                DdlCodec.wipeValues(map);
            }
            return arrayList;
        } catch (Throwable thrown) {
            // Checked exceptions pass through as their own type; sneakyThrow lets them escape
            // without wrapping or declaring them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds decodeChars by reading the ISO-8859-1 bytes of a literal as chars, two bytes per char
     * with the high byte first, since a wrapped ByteBuffer is big-endian by default; 872 chars
     * consume 1744 bytes. Also sets the multiplier used by decodeStringAt.
     */
    static void initTables() {
        try {
            char[] cArr = new char[872];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cArr, 0, 872);
            decodeChars = cArr;
            decodeKey = 2429345668288851162L;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Turns a string into stored bytes using the platform default charset, which is UTF-8 on
     * Android. A null string returns null instead of a wrapper.
     */
    @MK
    private static DdlByteArray toDdlBytes(String str) {
        if (str == null) {
            int i1 = sequence + 125;
            offset = i1 % 128;
            if (i1 % 2 != 0) {
                int trap = 3 / 0;
            }
            return null;
        }
        DdlByteArray ddlByteArray = new DdlByteArray(str.getBytes());
        offset = (sequence + 109) % 128;
        return ddlByteArray;
    }

    // Decodes a name from the byte table; used for the reflective class and method lookups.
    private static String decodeString(short code, int k, short o) {
        // The output reads table bytes starting at k + 5 and is 55 − o bytes long; for example o =
        // 50 gives a five-byte name, and o above 55 makes the size negative, which throws
        // NegativeArraySizeException.
        int index = k + 4;
        int length = 55 - o;
        byte[] table = decodeTable;
        // The first byte is code * 3 + 97, so code 0 gives 97 before the cast to byte.
        int value = code * 3 + 97;
        byte[] out = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (table == null) {
            int i = offset + 77;
            sequence = i % 128;
            value = last + -value - 3;
        }
        // Each pass stores the current value, then derives the next by subtracting the next table
        // byte plus 3: a current value of 100 and a table byte of 2 give 95 next.
        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char whose high byte is zero, so a byte of -1 becomes char 0xFF rather than
                // going through a charset.
                String str = new String(out, 0);
                sequence = (offset + 57) % 128;
                return str;
            }
            value = value + -table[index] - 3;
        }
    }

    /**
     * Copies the bytes out of a DdlByteArray and wipes the source in the finally block, even if
     * toByteArray throws. The caller then owns the only copy and must wipe it, as loadDocument
     * does. Null input returns null.
     */
    @MK
    private static byte[] unwrapBytes(DdlByteArray ddlByteArray) {
        int i = sequence + 31;
        offset = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
            if (ddlByteArray == null) {
                offset = (sequence + 65) % 128;
                return null;
            }
        } else if (ddlByteArray == null) {
            offset = (sequence + 65) % 128;
            return null;
        }
        try {
            return ddlByteArray.toByteArray();
        } finally {
            ddlByteArray.wipe();
        }
    }

    /**
     * Generates a fresh key pair through DdlCodec and places its encoded public key in an ES256
     * JWS, signed with the PrivateKey taken from signingKeyPair. Returns the compact JWS together
     * with bytes taken from the fresh pair. fetchAndStoreWallet uploads the first and stores the
     * second as the document's decryption key, which decryptPayload later turns back into the
     * PrivateKey that RSADecrypter uses.
     */
    private Pair<String, byte[]> createSignedPayload(Object signingKeyPair) throws AbstractDdlException {
        try {
            Object keyPair = DdlCodec.generateCryptoObject();
            sequence = (offset + 117) % 128;
            Object publicKey;
            try {
                byte b = decodeTable[40];
                short s = decodeTable[10];
                // The public half is fetched by reflection on a decoded class and method name; the
                // same pattern recurs below for the encoded bytes and for the private halves.
                publicKey = Class.forName(decodeString(b, s, (byte) (s & 0x22)))
                        .getMethod(decodeString(decodeTable[92], decodeTable[255], decodeTable[43])).invoke(keyPair);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw cause != null ? cause : t;
            }
            byte[] encoded;
            try {
                Class keyClass = Class.forName(decodeString(decodeTable[40], (short) 137, (byte) -decodeTable[17]));
                encoded = (byte[]) keyClass.getMethod(
                        decodeString(decodeTable[92], (short) 105, (byte) (decodeTable[43] - 1))).invoke(publicKey);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw cause != null ? cause : t;
            }
            // Encodes with Base64 flags 0 (DEFAULT) and removes every occurrence of a decoded
            // one-char string from the text before it goes into the claims.
            String encodedKey = Base64.encodeToString(encoded, 0).replace(decodeStringAt(806, '\0', 1).intern(), "");
            try {
                // The claim set holds three decoded names: the encoded public key, the current
                // time in whole seconds (milliseconds divided by 1000 and truncated, so 1999 ms
                // gives 1), and one fixed value.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(decodeStringAt(807, '\u179f', 9).intern(), encodedKey);
                jsonObject.put(decodeStringAt(816, '\0', 3).intern(), System.currentTimeMillis() / 1000L);
                jsonObject.put(decodeStringAt(819, '\ud412', 3).intern(), decodeStringAt(822, '\u0ca9', 8).intern());
                Payload payload = new Payload(jsonObject);
                PrivateKey signingKey;
                try {
                    byte b = decodeTable[40];
                    short s2 = decodeTable[10];
                    signingKey = (PrivateKey) Class.forName(decodeString(b, s2, (byte) (s2 & 0x22)))
                            .getMethod(decodeString(decodeTable[92], (short) -decodeTable[94], (byte) (decodeTable[43] - 1)))
                            .invoke(signingKeyPair);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                // The signer is built for curve P-256 to match the ES256 header; signing errors
                // arrive as JOSEException and are handled below.
                ECDSASigner signer = new ECDSASigner(signingKey, Curve.P_256);
                JWSObject jWSObject = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.ES256).build(), payload);
                jWSObject.sign(signer);
                // serialize gives the compact dot-separated form, which fetchAndStoreWallet places
                // in WalletUploadRequest.
                String serialize = jWSObject.serialize();
                offset = (sequence + 103) % 128;
                // The second element comes from the fresh pair, not from signingKeyPair: the
                // accessor that yielded the signing key is applied to keyPair, and a further
                // reflective call turns the result into bytes.
                Object privateKey;
                try {
                    byte b = decodeTable[40];
                    short s3 = decodeTable[10];
                    privateKey = Class.forName(decodeString(b, s3, (byte) (s3 & 0x22)))
                            .getMethod(decodeString(decodeTable[92], (short) -decodeTable[94], (byte) (decodeTable[43] - 1)))
                            .invoke(keyPair);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                Object privateBytes;
                try {
                    privateBytes = Class.forName(decodeString(decodeTable[40], (short) 182, (byte) 31))
                            .getMethod(decodeString(decodeTable[92], (short) 105, (byte) (decodeTable[43] - 1)))
                            .invoke(privateKey);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                return new Pair(serialize, privateBytes);
            } catch (JOSEException e) {
                String simpleName = getClass().getSimpleName();
                String message;
                try {
                    message = (String) JOSEException.class.getMethod(
                            decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1))).invoke(e);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                Logger.errorLog(simpleName, message);
                // Below API level 23 the test is an exact match of the exception's string against
                // a decoded constant; from 23 on, a value obtained reflectively from the exception
                // is tested with isInstance against a decoded class name.
                if (Build.VERSION.SDK_INT < 23) {
                    offset = (sequence + 117) % 128;
                    String again;
                    try {
                        again = (String) JOSEException.class.getMethod(
                                decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1))).invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw cause != null ? cause : t;
                    }
                    if (again.equals(decodeStringAt(830, '\ucdc8', 22).intern())) {
                        throw new AuthenticationNeededException(decodeStringAt(830, '\ucdc8', 22).intern());
                    }
                } else {
                    sequence = (offset + 77) % 128;
                    sequence = (offset + 33) % 128;
                    Object reason;
                    try {
                        byte b = decodeTable[92];
                        short s4 = decodeTable[135];
                        reason = JOSEException.class.getMethod(decodeString(b, s4, (byte) (s4 | 0xb))).invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw cause != null ? cause : t;
                    }
                    byte b = decodeTable[12];
                    if (Class.forName(decodeString(b, (short) (b | 0xcd), decodeTable[12])).isInstance(reason)) {
                        throw new AuthenticationNeededException(decodeStringAt(830, '\ucdc8', 22).intern());
                    }
                }
                // Reached when neither check matches, including a failed string comparison on the
                // older API levels.
                throw new GeneralException(decodeStringAt(852, '\u7aaa', 20).intern());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts with the platform default charset and wipes the intermediate copy in finally.
     * Unlike unwrapBytes it leaves the DdlByteArray intact, so callers still wipe the map that
     * holds it. Null input or null contents return null, which Integer.parseInt rejects with
     * NumberFormatException, read as zero by removeDocument and loadDocument.
     */
    @MK
    private static String bytesToString(DdlByteArray ddlByteArray) {
        if (ddlByteArray == null) {
            offset = (sequence + 87) % 128;
            return null;
        }
        byte[] byteArray = ddlByteArray.toByteArray();
        if (byteArray == null) {
            sequence = (offset + 37) % 128;
            int i = offset + 79;
            sequence = i % 128;
            if (i % 2 == 0) {
                int trap = 98 / 0;
            }
            return null;
        }
        try {
            return new String(byteArray);
        } finally {
            DdlCodec.wipeAll(new byte[][]{byteArray});
        }
    }

    @MK
    private List<InspectionCase> parseInspectionCases(String documentId, byte[] caseBytes) throws IOException {
        try {
            List list = new ArrayList<>();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(caseBytes);
            // One reader serves both levels, since readFrame takes the stream to read as its
            // argument.
            FrameReader reader = FrameReader.getInstance(TlvEncoder2.TagFormat.UNDEFINED);
            while (true) {
                TlvEncoder2 frame = reader.readFrame(byteArrayInputStream);
                if (frame == null) {
                    return list;
                }
                int i1 = sequence + 93;
                offset = i1 % 128;
                try {
                    boolean container;
                    if (i1 % 2 != 0) {
                        container = frame.getTag() == 36;
                    } else {
                        container = frame.getTag() == 48;
                    }
                    if (container) {
                        ByteArrayInputStream innerStream = new ByteArrayInputStream(frame.getValue());
                        while (true) {
                            TlvEncoder2 child = reader.readFrame(innerStream);
                            if (child == null) {
                                break;
                            }
                            int i3 = sequence + 117;
                            offset = i3 % 128;
                            try {
                                boolean matches;
                                if (i3 % 2 != 0) {
                                    matches = child.getTag() == 60;
                                } else {
                                    matches = child.getTag() == 48;
                                }
                                if (matches) {
                                    // Children are added in stream order, so the list keeps the
                                    // order in which they appear within each container.
                                    list.add(AdvertiseConfig.parse(documentId, child));
                                }
                            } finally {
                                DdlCodec.wipeAll(new byte[][]{child.getValue()});
                            }
                        }
                    }
                } finally {
                    DdlCodec.wipeAll(new byte[][]{frame.getValue()});
                }
                offset = (sequence + 63) % 128;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Registers a device key for one document, once: if a non-null DECRYPTION_KEY is already
     * stored it returns without contacting the server. Otherwise it signs a fresh key with the
     * document's device key pair, uploads it, and stores the fresh key bytes under DECRYPTION_KEY,
     * which processWallet requires.
     */
    private void fetchAndStoreWallet(
            @NonNull CardSession cardSession, @NonNull ResponseFactory requestDispatcher,
            String clientId, DdlByteArray accessToken, String documentId) throws AbstractDdlException {
        try {
            Logger.warnLog(TAG, decodeStringAt(408, '\0', 13).intern() + documentId);
            // The same key is built twice, once to read and once to look the value up in the
            // returned map, so the lookup depends on DataKey's equals and hashCode rather than
            // identity.
            DdlByteArray decryptionKey = (DdlByteArray) cardSession.read(
                    CardSession.DataTag.DECRYPTION_KEY.key(documentId)).get(CardSession.DataTag.DECRYPTION_KEY.key(documentId));
            if (decryptionKey != null) {
                int i = offset + 37;
                sequence = i % 128;
                if (i % 2 == 0) {
                    decryptionKey.isNull();
                    throw new NullPointerException();
                }
                if (!decryptionKey.isNull()) {
                    sequence = (offset + 65) % 128;
                    return;
                }
            }
            // The device key pair for this document signs the JWS, and its encoded public key
            // travels alongside it in the request.
            Object walletSeAuthKey = CryptoUtil.getOrCreateKeyPair(context, documentId);
            Pair signedPair = createSignedPayload(walletSeAuthKey);
            Logger.warnLog(TAG, decodeStringAt(421, '\u1f04', 5).intern());
            String signedPayload = (String) signedPair.first;
            Object publicKey;
            try {
                byte b = decodeTable[40];
                short s2 = decodeTable[10];
                publicKey = Class.forName(decodeString(b, s2, (byte) (s2 & 0x22)))
                        .getMethod(decodeString(decodeTable[92], decodeTable[255], decodeTable[43])).invoke(walletSeAuthKey);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw cause != null ? cause : t;
            }
            int i = sequence + 115;
            offset = i % 128;
            byte[] publicKeyBytes;
            try {
                publicKeyBytes = (byte[]) Class.forName(decodeString(decodeTable[40], (short) 137, (byte) -decodeTable[17]))
                        .getMethod(decodeString(decodeTable[92], (short) 105, (byte) (decodeTable[43] - 1)))
                        .invoke(publicKey);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw cause != null ? cause : t;
            }
            // The reply is only cast; if create throws or returns another type, the write below is
            // skipped and no decryption key is stored.
            UploadResponse response = (UploadResponse) requestDispatcher.create(
                    new WalletUploadRequest(clientId, accessToken, documentId, signedPayload, new DdlByteArray(publicKeyBytes)));
            Map hashMap = new HashMap<>();
            // Stored as DEFAULT Base64 text; decryptPayload reverses this with Base64.decode using
            // the same flag value.
            hashMap.put(CardSession.DataTag.DECRYPTION_KEY.key(documentId), toDdlBytes(
                    Base64.encodeToString((byte[]) signedPair.second, 0)));
            cardSession.write(hashMap);
            // Clearing the map drops its reference to the stored bytes once the write is done.
            hashMap.clear();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a compact JWE, rebuilds a PrivateKey from the Base64 text in encodedKey through a
     * reflectively obtained key factory and key spec, decrypts, and returns the plaintext payload
     * bytes. Parse, algorithm, key-spec and JOSE failures all become one GeneralException; other
     * throwables pass through sneakyThrow unchanged.
     */
    private byte[] decryptPayload(String jwe, @NonNull DdlByteArray encodedKey) throws AbstractDdlException {
        try {
            int i = sequence + 91;
            offset = i % 128;
            try {
                JWEObject object = EncryptedJWT.parse(jwe);
                String algorithm;
                if (i % 2 != 0) {
                    algorithm = decodeStringAt(2463, '\0', 5);
                } else {
                    algorithm = decodeStringAt(786, '\0', 3);
                }
                String algorithmName = algorithm.intern();
                Object keyFactory;
                try {
                    byte b = decodeTable[40];
                    short s3 = (short) (b | 0x9c);
                    Class factoryClass = Class.forName(decodeString(b, s3, (byte) (s3 & 0x7f)));
                    byte b1 = decodeTable[92];
                    // invoke with a null target calls a static method, here a factory lookup that
                    // takes the algorithm name.
                    keyFactory = factoryClass.getMethod(decodeString(b1, (short) (b1 | 0x101), decodeTable[112]), String.class)
                            .invoke(null, algorithmName);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                // The stored value is the DEFAULT Base64 text written by fetchAndStoreWallet;
                // decoding yields the raw key bytes for the key spec's byte[] constructor.
                byte[] bs = Base64.decode(new String(encodedKey.toByteArray()), 0);
                Object keySpec;
                try {
                    keySpec = Class.forName(decodeString(decodeTable[40], (short) 68, (byte) -decodeTable[137]))
                            .getDeclaredConstructor(byte[].class).newInstance(new Object[]{bs});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                PrivateKey key;
                try {
                    byte b = decodeTable[40];
                    short s3 = (short) (b | 0x9c);
                    Class factoryClass = Class.forName(decodeString(b, s3, (byte) (s3 & 0x7f)));
                    byte b1 = decodeTable[92];
                    String methodName = decodeString(b1, (short) (b1 | 0x70), decodeTable[266]);
                    byte b2 = decodeTable[40];
                    // getMethod needs the exact declared parameter type, which a second decoded
                    // class name supplies; the spec built above is then passed as the argument.
                    key = (PrivateKey) factoryClass.getMethod(methodName,
                            Class.forName(decodeString(b2, (short) (b2 | 0x28), (byte) -decodeTable[2])))
                            .invoke(keyFactory, keySpec);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw cause != null ? cause : t;
                }
                // Decryption happens on the parsed object itself; getPayload then exposes the
                // plaintext.
                object.decrypt(new RSADecrypter(key));
                return object.getPayload().toBytes();
            } catch (ParseException | NoSuchAlgorithmException | JOSEException | InvalidKeySpecException e) {
                throw new GeneralException(decodeStringAt(789, '\0', 17).intern());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes a string constant from the char table.
    private static String decodeStringAt(int start, char mask, int length) {
        offset = (sequence + 123) % 128;
        char[] cArr = new char[length];
        sequence = (offset + 67) % 128;
        for (int i = 0; i < length; i++) {
            // Each char is the table char XORed with position times decodeKey and with mask, then
            // narrowed to its low 16 bits; at position 0 the key term is zero, so the first char
            // is the table char XOR mask, and a mask of zero leaves only the table and key terms.
            cArr[i] = (char) (decodeChars[start + i] ^ i * decodeKey ^ mask);
        }
        String str = new String(cArr);
        int i5 = sequence + 99;
        offset = i5 % 128;
        if (i5 % 2 != 0) {
            int trap = 64 / 0;
            return str;
        }
        return str;
    }

    /**
     * Assigns decodeTable, which decodeString reads and callers index for its arguments, along
     * with state. The static initializer runs it after initTables and before TAG is set.
     */
    private static void initKeyBytes() {
        int i = offset + 93;
        sequence = i % 128;
        int value;
        if (i % 2 == 0) {
            decodeTable = new byte[]{};
            value = 119;
        } else {
            decodeTable = new byte[]{};
            value = 75;
        }
        state = value;
    }

    /**
     * Reads the wallet's document ids through loadIds, clears each document with removeDocument,
     * then deletes the key set returned by walletKeys. The session is not closed here, so sync
     * keeps using it.
     */
    private void removeWallet(String walletId) throws AbstractDdlException {
        int i = sequence + 93;
        offset = i % 128;
        CardSession instance;
        Iterator it;
        if (i % 2 != 0) {
            instance = ProviderSingleton.getInstance();
            it = loadIds(walletId).iterator();
            int length = ((Object[]) null).length;
        } else {
            instance = ProviderSingleton.getInstance();
            it = loadIds(walletId).iterator();
        }
        while (it.hasNext()) {
            offset = (sequence + 45) % 128;
            removeDocument((String) it.next());
        }
        instance.delete(CardSession.DataTag.walletKeys(walletId));
    }

    /**
     * Downloads one document whose decryption key is already stored. The server's status decides
     * the outcome: one status writes the decrypted content and returns true, another returns false
     * so the caller can wait and retry, and any other status throws WalletDownloadException. A
     * missing or null stored key throws before any request is sent.
     */
    private boolean processWallet(CardSession cardSession,
                                  ResponseFactory requestDispatcher, String clientId,
                                  DdlByteArray accessToken, String documentId) throws AbstractDdlException {
        CardSession.DataKey keyTag = CardSession.DataTag.DECRYPTION_KEY.key(documentId);
        DdlByteArray decryptionKey = (DdlByteArray) cardSession.read(keyTag)
                .get(CardSession.DataTag.DECRYPTION_KEY.key(documentId));
        if (decryptionKey != null) {
            offset = (sequence + 71) % 128;
            if (!decryptionKey.isNull()) {
                Logger.warnLog(TAG, decodeStringAt(508, '\ue8bc', 26).intern());
                // GetRequest carries the session id, access token and document id; the reply is
                // cast to TextResponse, so a reply of another type throws ClassCastException.
                TextResponse response = (TextResponse) requestDispatcher.create(new GetRequest(clientId, accessToken, documentId));
                Logger.warnLog(TAG, decodeStringAt(534, '\0', 21).intern() + response.getProfile().getStatus());
                String status = response.getProfile().getStatus();
                int i = -1;
                // The hash code narrows the status to a candidate constant and equals confirms it;
                // a different string with the same hash leaves i at -1 and reaches default. Both
                // constants also appear in the status switch in sync.
                int hashCode = status.hashCode();
                if (hashCode == -2125830485) {
                    if (status.equals(decodeStringAt(148, '\u1b6c', 6).intern())) {
                        i = 0;
                    }
                } else if (hashCode == -146119705) {
                    if (status.equals(decodeStringAt(138, '\u7a34', 10).intern())) {
                        i = 1;
                    }
                }
                switch (i) {
                    case 0:
                        Logger.warnLog(TAG, decodeStringAt(555, '\ua100', 31).intern() + new String(response.getBody()));
                        Logger.warnLog(TAG, decodeStringAt(586, '\u06dd', 20).intern() + documentId);
                        // Decrypts the profile payload and turns it into store entries with
                        // ResponseParser; copying into a new HashMap lets the identity entries
                        // below join the same write.
                        Map hashMap = new HashMap(new ResponseParser(
                                decryptPayload(response.getProfile().getPayload(), decryptionKey), documentId).getEntries());
                        // The document id, profile name and profile url are stored as DOCUMENT_ID,
                        // DOCUMENT_TYPE and DOCUMENT_VERSION; sync later reads DOCUMENT_VERSION to
                        // decide whether a document can be kept as it is.
                        hashMap.put(CardSession.DataTag.DOCUMENT_ID.key(documentId), toDdlBytes(documentId));
                        hashMap.put(CardSession.DataTag.DOCUMENT_TYPE.key(documentId), toDdlBytes(response.getProfile().getName()));
                        hashMap.put(CardSession.DataTag.DOCUMENT_VERSION.key(documentId),
                                toDdlBytes(response.getProfile().getUrl()));
                        cardSession.write(hashMap);
                        hashMap.clear();
                        Logger.warnLog(TAG, decodeStringAt(606, '\0', 23).intern() + documentId);
                        // Each tag is a separate JWE; item i is decrypted and written alone under
                        // DATA_ITEM index i, so the map holds at most one decrypted item at a
                        // time.
                        List items = response.getProfile().getTags();
                        for (int index = 0; index < items.size(); index++) {
                            byte[] decrypted = decryptPayload((String) items.get(index), decryptionKey);
                            hashMap.put(CardSession.DataTag.DATA_ITEM.indexedKey(documentId, index), new DdlByteArray(decrypted));
                            cardSession.write(hashMap);
                            hashMap.clear();
                            int i5 = offset + 119;
                            sequence = i5 % 128;
                        }
                        // DATA_COUNT is written last as decimal text, for example 3 for three
                        // tags; loadDocument and removeDocument use it to know how many DATA_ITEM
                        // keys exist, so the items are in place before the count that enumerates
                        // them.
                        hashMap.put(CardSession.DataTag.DATA_COUNT.key(documentId), toDdlBytes(String.valueOf(items.size())));
                        cardSession.write(hashMap);
                        hashMap.clear();
                        return true;
                    case 1:
                        // Returning false tells sync the document is not ready yet; sync pauses
                        // and calls again.
                        Logger.warnLog(TAG, decodeStringAt(629, '\u18fd', 41).intern());
                        return false;
                    default:
                        throw new WalletDownloadException(decodeStringAt(670, '\0', 22).intern());
                }
            }
        }
        // Reached when no key is stored or its value is null, meaning fetchAndStoreWallet has not
        // registered one for this document.
        throw new WalletDownloadException(decodeStringAt(426, '\u5f16', 82).intern());
    }

    /**
     * Clears one document: reads its DATA_COUNT, overwrites each DATA_ITEM index below that count
     * with an empty DdlByteArray in one write, then deletes the key set from documentKeys. For a
     * count of 2, indices 0 and 1 are overwritten; a missing or non-numeric count counts as zero,
     * so only the delete runs.
     */
    private void removeDocument(String documentId) throws AbstractDdlException {
        sequence = (offset + 51) % 128;
        CardSession instance = ProviderSingleton.getInstance();
        CardSession.DataKey countKey = CardSession.DataTag.DATA_COUNT.key(documentId);
        Map values = instance.read(countKey);
        int count;
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a null from
            // bytesToString also lands in the catch.
            count = Integer.parseInt(bytesToString((DdlByteArray) values.get(CardSession.DataTag.DATA_COUNT.key(documentId))));
            int i1 = sequence + 3;
            offset = i1 % 128;
        } catch (NumberFormatException e) {
            count = 0;
        }
        Map hashMap = new HashMap<>();
        for (int i = 0; i < count; i++) {
            hashMap.put(CardSession.DataTag.DATA_ITEM.indexedKey(documentId, i), new DdlByteArray(null));
        }
        instance.write(hashMap);
        instance.delete(CardSession.DataTag.documentKeys(documentId));
    }

    /**
     * Runs one full synchronization and closes the session on each return path. Returns true after
     * the WALLETS record is written, false after an InterruptedException or JSONException, and
     * rethrows anything else after the same wipe-and-close cleanup. Progress 0 is reported before
     * the remote list is fetched and 1 after stale wallets are removed.
     */
    public boolean sync(DownloadStatusCallback callback) throws AbstractDdlException {
        try {
            CardSession cardSession = null;
            Map tokenValues = null;
            Map pending = null;
            DdlByteArray accessToken = null;
            boolean failed;
            try {
                try {
                    cardSession = ProviderSingleton.getInstance();
                    // The session is opened once here; the helpers called below (loadWallets with
                    // false, loadIds, removeWallet, removeDocument, fetchAndStoreWallet,
                    // processWallet) work on it without closing it.
                    cardSession.open();
                    String clientId = cardSession.getSessionId();
                    tokenValues = cardSession.read(CardSession.DataTag.ACCESS_TOKEN.key());
                    pending = new ArrayMap();
                    // The token DdlByteArray stays inside tokenValues; both are wiped on each exit
                    // below.
                    accessToken = (DdlByteArray) tokenValues.get(CardSession.DataTag.ACCESS_TOKEN.key());
                    ResponseFactory requestDispatcher = DdlServices.fetchClient();
                    if (callback != null) {
                        callback.onStatusUpdate(0);
                    }
                    Map remoteWallets = ((WalletListResponse) requestDispatcher.create(
                            new WalletRequest(clientId, accessToken))).getWallets();
                    // Passing false keeps the session open; closing it here would end the session
                    // the rest of sync still uses.
                    Map localWallets = loadWallets(false);
                    Map savedWallets = new HashMap<>();
                    Map walletsToProcess = new HashMap<>();
                    Iterator iterator = remoteWallets.entrySet().iterator();
                    // Every remote wallet is queued. A local wallet with the same version is also
                    // dropped from localWallets; one with a different version, or absent remotely,
                    // stays there and is deleted below. Example: local {A v1, B v1}, remote {A v2,
                    // C v1}: A and B are removed locally, then A and C are rebuilt.
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        DdlWallet wallet = (DdlWallet) localWallets.get(entry.getKey());
                        if (wallet != null
                                && wallet.getVersion().equals(((DdlWallet) entry.getValue()).getVersion())) {
                            Logger.warnLog(TAG, decodeStringAt(0, '\udcd0', 26).intern() + wallet.getUuid());
                            walletsToProcess.put(entry.getKey(), entry.getValue());
                            // Removal goes by the remote wallet's uuid rather than by the entry
                            // key.
                            localWallets.remove(((DdlWallet) entry.getValue()).getUuid());
                        } else {
                            Logger.warnLog(TAG, decodeStringAt(26, '\0', 22).intern() + entry.getKey());
                            walletsToProcess.put(entry.getKey(), entry.getValue());
                        }
                        int i = sequence + 57;
                        offset = i % 128;
                    }
                    Iterator staleIterator = localWallets.entrySet().iterator();
                    while (staleIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) staleIterator.next();
                        Logger.warnLog(TAG, decodeStringAt(48, '\u92d3', 28).intern()
                                + ((DdlWallet) entry.getValue()).getUuid());
                        // Deleting stale wallets before processing means a wallet whose version
                        // changed is rebuilt from an empty state.
                        removeWallet(((DdlWallet) entry.getValue()).getUuid());
                    }
                    if (callback != null) {
                        sequence = (offset + 121) % 128;
                        callback.onStatusUpdate(1);
                    }
                    Iterator walletIterator = walletsToProcess.entrySet().iterator();
                    while (walletIterator.hasNext()) {
                        Map.Entry walletEntry = (Map.Entry) walletIterator.next();
                        Logger.warnLog(TAG, decodeStringAt(76, '\0', 18).intern()
                                + ((DdlWallet) walletEntry.getValue()).getUuid());
                        DdlWalletImpl wallet = (DdlWalletImpl) walletEntry.getValue();
                        // savedWallets collects each processed wallet and is written as the
                        // WALLETS record after the loop.
                        savedWallets.put(wallet.getUuid(), wallet);
                        Map documents = wallet.getEntries() == null ? new HashMap() : wallet.getEntries();
                        // Documents stored earlier for this wallet but absent from its new entries
                        // are cleared before the remaining ones are examined.
                        Iterator idIterator = loadIds(wallet.getUuid()).iterator();
                        while (idIterator.hasNext()) {
                            String documentId = (String) idIterator.next();
                            if (!documents.containsKey(documentId)) {
                                removeDocument(documentId);
                            }
                        }
                        Map keptDocuments = new HashMap<>();
                        Iterator documentIterator = documents.entrySet().iterator();
                        while (documentIterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) documentIterator.next();
                            String key = (String) entry.getKey();
                            CardSession.DataKey versionKey = CardSession.DataTag.DOCUMENT_VERSION.key(key);
                            Map storedVersion = cardSession.read(versionKey);
                            // A document is kept untouched only when a stored non-null
                            // DOCUMENT_VERSION equals the record's name and its address does not
                            // equal the constant checked below; everything else is cleared by
                            // removeDocument and handled by the status switch.
                            if (storedVersion != null
                                    && storedVersion.get(versionKey) != null
                                    && !((DdlByteArray) storedVersion.get(versionKey)).isNull()
                                    && bytesToString((DdlByteArray) storedVersion.get(versionKey))
                                            .equals(((WalletRecord) entry.getValue()).getName())) {
                                int i = sequence + 29;
                                offset = i % 128;
                                boolean refresh;
                                if (i % 2 != 0) {
                                    refresh = ((WalletRecord) entry.getValue()).getAddress()
                                            .equals(decodeStringAt(89, '\u3db0', 7).intern());
                                } else {
                                    refresh = ((WalletRecord) entry.getValue()).getAddress()
                                            .equals(decodeStringAt(94, '\u3db0', 7).intern());
                                }
                                if (!refresh) {
                                    keptDocuments.put(entry.getKey(), entry.getValue());
                                    continue;
                                }
                            }
                            // The old content is cleared before any action, so a document whose
                            // action stores nothing ends up absent from both the store and the
                            // rewritten list.
                            removeDocument(key);
                            String status = ((WalletRecord) entry.getValue()).getAddress();
                            int action;
                            // The hash code selects a candidate constant and equals confirms it; a
                            // mismatch or an unknown status gives action -1, which throws in the
                            // next switch.
                            switch (status.hashCode()) {
                                case -2125830485:
                                    if (status.equals(decodeStringAt(148, '\u1b6c', 6).intern())) {
                                        int i1 = offset + 97;
                                        sequence = i1 % 128;
                                        if (i1 % 2 == 0) {
                                            action = 5;
                                        } else {
                                            action = 4;
                                        }
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                case -907986252:
                                    if (status.equals(decodeStringAt(101, '\ue2fa', 11).intern())) {
                                        action = 0;
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                case -604548089:
                                    if (status.equals(decodeStringAt(127, '\u7736', 11).intern())) {
                                        int i1 = sequence + 27;
                                        offset = i1 % 128;
                                        if (i1 % 2 != 0) {
                                            action = 4;
                                        } else {
                                            action = 2;
                                        }
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                case -489003491:
                                    if (status.equals(decodeStringAt(112, '\0', 15).intern())) {
                                        action = 1;
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                case -146119705:
                                    if (status.equals(decodeStringAt(138, '\u7a34', 10).intern())) {
                                        action = 3;
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                case 1818119806:
                                    if (status.equals(decodeStringAt(94, '\u3db0', 7).intern())) {
                                        action = 5;
                                    } else {
                                        action = -1;
                                    }
                                    break;
                                default:
                                    action = -1;
                                    break;
                            }
                            boolean stored;
                            // Action 0 skips; 1 to 3 register a key and then wait for the
                            // download; 4 downloads at once; 5 deletes the document's device key.
                            // Only documents for which a download returned true are added to
                            // keptDocuments.
                            switch (action) {
                                case 0:
                                    Logger.warnLog(TAG, decodeStringAt(154, '\uaf86', 25).intern() + key);
                                    stored = false;
                                    break;
                                case 1:
                                case 2:
                                case 3: {
                                    Logger.warnLog(TAG, decodeStringAt(179, '\0', 41).intern() + key);
                                    fetchAndStoreWallet(cardSession, requestDispatcher, clientId, accessToken, key);
                                    boolean done = false;
                                    // attempt counts processWallet calls: if both return false,
                                    // attempt reaches 2 and the next pass throws, so at most two
                                    // calls are made, each after a 100 ms pause.
                                    int attempt = 0;
                                    while (!done) {
                                        if (attempt > 1) {
                                            throw new WalletDownloadException(decodeStringAt(220, '\u273c', 28).intern());
                                        }
                                        Logger.warnLog(TAG, decodeStringAt(248, '\u212b', 48).intern());
                                        // Thread.sleep can throw InterruptedException, which the
                                        // catch below turns into a false return after cleanup.
                                        Thread.sleep(100L);
                                        done = processWallet(cardSession, requestDispatcher, clientId, accessToken, key);
                                        attempt++;
                                    }
                                    stored = done;
                                    break;
                                }
                                case 4:
                                    Logger.warnLog(TAG, decodeStringAt(296, '\0', 17).intern() + key);
                                    stored = processWallet(cardSession, requestDispatcher, clientId, accessToken, key);
                                    break;
                                case 5:
                                    Logger.warnLog(TAG, decodeStringAt(313, '\u49d1', 20).intern() + key);
                                    // The key is deleted by document id, the same id
                                    // fetchAndStoreWallet passes to getOrCreateKeyPair.
                                    CryptoUtil.deleteKey(key);
                                    stored = false;
                                    break;
                                default:
                                    throw new WalletDownloadException(decodeStringAt(333, '\u56e1', 23).intern());
                            }
                            if (stored) {
                                int i1 = sequence + 93;
                                offset = i1 % 128;
                                if (i1 % 2 != 0) {
                                    keptDocuments.put(entry.getKey(), entry.getValue());
                                    throw new NullPointerException();
                                }
                                keptDocuments.put(entry.getKey(), entry.getValue());
                            }
                        }
                        Logger.warnLog(TAG, decodeStringAt(356, '\0', 33).intern() + wallet.getUuid());
                        // The wallet's DOCUMENT_LIST is rewritten from keptDocuments through
                        // WalletRecord.toJsonArray, the form loadIds parses back; pending is
                        // cleared after each write so the next wallet starts empty.
                        pending.put(CardSession.DataTag.DOCUMENT_LIST.key(wallet.getUuid()),
                                toDdlBytes(WalletRecord.toJsonArray(keptDocuments)));
                        cardSession.write(pending);
                        pending.clear();
                    }
                    Logger.warnLog(TAG, decodeStringAt(389, '\u8429', 19).intern());
                    // The WALLETS record is written only after the last wallet has been handled,
                    // so this write is skipped if any wallet step throws.
                    pending.put(CardSession.DataTag.WALLETS.key(), toDdlBytes(DdlWalletImpl.toJsonString(savedWallets)));
                    cardSession.write(pending);
                    pending.clear();
                    failed = false;
                } catch (InterruptedException | JSONException e) {
                    String simpleName = getClass().getSimpleName();
                    String message;
                    try {
                        message = (String) Exception.class.getMethod(
                                decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1))).invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw cause != null ? cause : t;
                    }
                    Logger.errorLog(simpleName, message);
                    failed = true;
                }
            } catch (Throwable e) {
                // Cleanup for rethrown failures: wipes the token values, pending entries and
                // access token, then closes the session before the throwable continues.
                DdlCodec.wipeValues(tokenValues);
                DdlCodec.wipeValues(pending);
                DdlCodec.wipeArray(accessToken);
                if (pending != null) {
                    pending.clear();
                }
                if (cardSession != null) {
                    cardSession.close();
                }
                throw e;
            }
            if (failed) {
                DdlCodec.wipeValues(tokenValues);
                DdlCodec.wipeValues(pending);
                DdlCodec.wipeArray(accessToken);
                if (pending != null) {
                    pending.clear();
                }
                if (cardSession != null) {
                    int i1 = sequence + 27;
                    offset = i1 % 128;
                    if (i1 % 2 != 0) {
                        cardSession.close();
                        int trap = 69 / 0;
                        return false;
                    }
                    cardSession.close();
                    return false;
                }
                return false;
            }
            // The success path performs the same wipes and close as the failure paths before
            // returning true.
            DdlCodec.wipeValues(tokenValues);
            DdlCodec.wipeValues(pending);
            DdlCodec.wipeArray(accessToken);
            int i = offset + 25;
            sequence = i % 128;
            if (i % 2 == 0) {
                pending.clear();
                int trap = 27 / 0;
            } else {
                pending.clear();
            }
            if (cardSession != null) {
                offset = (sequence + 61) % 128;
                cardSession.close();
            }
            offset = (sequence + 39) % 128;
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the sixteen ASSET keys for assetId in one readAll call and converts the result with
     * ResponseParser.toSparseArray. The read values are wiped afterwards on success and failure,
     * so the returned arrays must not share their storage. The session is closed on each exit, and
     * any Exception becomes GeneralException with the original as cause.
     */
    @NonNull
    public SparseArray<byte[]> loadAssetBytes(String assetId) throws AbstractDdlException {
        try {
            CardSession instance = null;
            Map map = null;
            SparseArray array;
            try {
                try {
                    instance = ProviderSingleton.getInstance();
                    List arrayList = new ArrayList<>();
                    arrayList.add(CardSession.DataTag.ASSET_1.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_2.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_3.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_4.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_5.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_6.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_7.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_8.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_9.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_10.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_11.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_12.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_13.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_14.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_15.key(assetId));
                    arrayList.add(CardSession.DataTag.ASSET_16.key(assetId));
                    map = instance.readAll(arrayList);
                    arrayList.clear();
                    array = ResponseParser.toSparseArray(map);
                } catch (Exception e) {
                    // Same decoded message as loadDocument's failure, with the underlying
                    // exception attached as cause.
                    throw new GeneralException(decodeStringAt(756, '\u9ee8', 30).intern(), e);
                }
            } catch (Throwable e) {
                DdlCodec.wipeValues(map);
                if (instance != null) {
                    instance.close();
                    offset = (sequence + 55) % 128;
                }
                throw e;
            }
            DdlCodec.wipeValues(map);
            if (instance != null) {
                instance.close();
            }
            int i1 = offset + 85;
            sequence = i1 % 128;
            if (i1 % 2 == 0) {
                int length = ((Object[]) null).length;
                return array;
            }
            return array;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loads each document listed for the wallet with loadDocument(id, false), keeping one session
     * open across all of them, and closes it once at the end; an empty list closes the session at
     * once and returns an empty list. Results follow the order of the stored list.
     */
    public List<DdlDocument> listDocuments(String walletId) throws AbstractDdlException {
        List loadIds = loadIds(walletId);
        List arrayList = new ArrayList<>();
        if (loadIds.isEmpty()) {
            int i1 = sequence + 3;
            offset = i1 % 128;
            if (i1 % 2 != 0) {
                ProviderSingleton.getInstance().close();
                throw new NullPointerException();
            }
            ProviderSingleton.getInstance().close();
            return arrayList;
        }
        Iterator it = loadIds.iterator();
        while (it.hasNext()) {
            arrayList.add(loadDocument((String) it.next(), false));
        }
        ProviderSingleton.getInstance().close();
        sequence = (offset + 123) % 128;
        return arrayList;
    }

    /**
     * Reads the WALLETS record and parses it with DdlWalletImpl.parseWallets; an absent record
     * yields an empty map. closeSession decides whether the session is closed on exit, and sync
     * passes false so its open session survives.
     */
    public Map<String, DdlWallet> loadWallets(boolean closeSession) throws AbstractDdlException {
        try {
            CardSession instance = null;
            Map map = null;
            Map hashMap;
            try {
                try {
                    instance = ProviderSingleton.getInstance();
                    map = instance.read(CardSession.DataTag.WALLETS.key());
                    DdlByteArray array = (DdlByteArray) map.get(CardSession.DataTag.WALLETS.key());
                    hashMap = new HashMap<>();
                    if (array != null) {
                        hashMap = DdlWalletImpl.parseWallets(bytesToString(array));
                    }
                } catch (JSONException e) {
                    String simpleName = getClass().getSimpleName();
                    String message;
                    try {
                        message = (String) JSONException.class.getMethod(
                                decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1))).invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw cause != null ? cause : t;
                    }
                    Logger.errorLog(simpleName, message);
                    // Same decoded message as loadIds uses for a malformed document list, so both
                    // parse failures look alike to callers.
                    throw new WalletDownloadException(decodeStringAt(692, '\0', 28).intern());
                }
            } catch (Throwable e) {
                if (map != null) {
                    DdlCodec.wipeValues(map);
                }
                if (closeSession) {
                    int i3 = offset + 65;
                    sequence = i3 % 128;
                    if (i3 % 2 == 0) {
                        int length = ((Object[]) null).length;
                        if (instance != null) {
                            offset = (sequence + 115) % 128;
                            instance.close();
                        }
                    } else if (instance != null) {
                        offset = (sequence + 115) % 128;
                        instance.close();
                    }
                }
                throw e;
            }
            if (map != null) {
                DdlCodec.wipeValues(map);
            }
            // Without closeSession the session stays open for the caller, as sync requires.
            if (!closeSession) {
                return hashMap;
            }
            offset = (sequence + 55) % 128;
            if (instance != null) {
                instance.close();
            }
            return hashMap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads a document's count, type, id and inspection-case bytes in one readAll, then its
     * DATA_ITEM values in a second, and builds an InspectionDocument from id, type, item bytes and
     * parsed cases. closeSession controls closing as in loadWallets; listDocuments passes false.
     */
    @NonNull
    public DdlDocument loadDocument(String documentId, boolean closeSession) throws AbstractDdlException {
        try {
            CardSession instance = null;
            Map values = null;
            Map items = null;
            InspectionDocument inspectionDocument;
            try {
                try {
                    instance = ProviderSingleton.getInstance();
                    ArrayList arrayList = new ArrayList<>();
                    arrayList.add(CardSession.DataTag.DATA_COUNT.key(documentId));
                    arrayList.add(CardSession.DataTag.DOCUMENT_TYPE.key(documentId));
                    arrayList.add(CardSession.DataTag.DOCUMENT_ID.key(documentId));
                    arrayList.add(CardSession.DataTag.INSPECTION_CASES.key(documentId));
                    values = instance.readAll(arrayList);
                    List inspectionCases = new ArrayList<>();
                    // Inspection cases are optional: with no stored bytes the list stays empty;
                    // when present, the copied bytes are wiped after parsing whether or not it
                    // succeeds.
                    byte[] caseBytes = unwrapBytes(
                            (DdlByteArray) values.get(CardSession.DataTag.INSPECTION_CASES.key(documentId)));
                    if (caseBytes != null) {
                        try {
                            try {
                                inspectionCases = parseInspectionCases(documentId, caseBytes);
                            } catch (IOException e) {
                                String simpleName = getClass().getSimpleName();
                                String message;
                                try {
                                    message = (String) IOException.class.getMethod(
                                            decodeString(decodeTable[92], (short) 128, (byte) (decodeTable[43] - 1)))
                                            .invoke(e);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    throw cause != null ? cause : t;
                                }
                                Logger.errorLog(simpleName, message);
                                throw new GeneralException(decodeStringAt(720, '\0', 36).intern());
                            }
                        } finally {
                            DdlCodec.wipeAll(new byte[][]{caseBytes});
                        }
                        sequence = (offset + 57) % 128;
                    }
                    int itemCount;
                    try {
                        // A missing count, null contents or non-numeric text all give zero items,
                        // so no DATA_ITEM keys are read.
                        itemCount = Integer.parseInt(bytesToString(
                                (DdlByteArray) values.get(CardSession.DataTag.DATA_COUNT.key(documentId))));
                    } catch (NumberFormatException e) {
                        itemCount = 0;
                    }
                    arrayList.clear();
                    for (int i = 0; i < itemCount; i++) {
                        arrayList.add(CardSession.DataTag.DATA_ITEM.indexedKey(documentId, i));
                    }
                    // Each index below the count needs a stored value: a missing DATA_ITEM gives
                    // null from the map, and the resulting NullPointerException surfaces as
                    // GeneralException through the catch below.
                    items = instance.readAll(arrayList);
                    List dataItems = new ArrayList<>(itemCount);
                    for (int i2 = 0; i2 < itemCount; i2++) {
                        dataItems.add(((DdlByteArray) items.get(
                                CardSession.DataTag.DATA_ITEM.indexedKey(documentId, i2))).toByteArray());
                    }
                    String type = bytesToString((DdlByteArray) values.get(CardSession.DataTag.DOCUMENT_TYPE.key(documentId)));
                    inspectionDocument = new InspectionDocument(
                            bytesToString((DdlByteArray) values.get(CardSession.DataTag.DOCUMENT_ID.key(documentId))),
                            type, dataItems, inspectionCases);
                } catch (Exception e) {
                    throw new GeneralException(decodeStringAt(756, '\u9ee8', 30).intern(), e);
                }
            } catch (Throwable e) {
                // On failure both maps are wiped, and the session is closed only if the caller
                // asked for it.
                DdlCodec.wipeValues(values);
                DdlCodec.wipeValues(items);
                if (closeSession && instance != null) {
                    instance.close();
                }
                throw e;
            }
            // The item bytes already taken into the document are not affected by these wipes only
            // if toByteArray handed out separate arrays; the map's DdlByteArray values themselves
            // are cleared here.
            DdlCodec.wipeValues(values);
            DdlCodec.wipeValues(items);
            if (closeSession) {
                int i2 = offset + 61;
                sequence = i2 % 128;
                if (i2 % 2 == 0) {
                    int trap = 0 / 0;
                    if (instance != null) {
                        instance.close();
                    }
                } else if (instance != null) {
                    instance.close();
                }
            }
            offset = (sequence + 75) % 128;
            return inspectionDocument;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Table setup must come first: TAG and every later decodeStringAt or decodeString call
        // depend on decodeChars, decodeKey and decodeTable.
        initTables();
        initKeyBytes();
        TAG = DdlSyncClient.class.getSimpleName();
        int i = offset + 57;
        sequence = i % 128;
        if (i % 2 == 0) {
            int trap = 62 / 0;
        }
    }
}
