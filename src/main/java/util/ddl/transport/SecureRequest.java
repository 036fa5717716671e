/*
 * Wraps an HTTP-style request in an encrypted ASN.1 envelope and unwraps the reply. encode
 * DER-encodes method, target, timestamp and, when a body is present, headers and body, encrypts
 * that with the key under 12 random bytes, and packs name, nonce and ciphertext into a versioned
 * envelope. exchange reverses this through splitEnvelope, DdlCodec.transformArray and
 * decodeResponse. Log tags and fixed texts come from two static decoders driven by the shared
 * counters cursor and offset, whose parity picks branches, so each call's outcome depends on
 * earlier calls across all instances.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;

public class SecureRequest extends AbstractRequest {

	private static char[] table;

	private static int retryLimit;

	private final DdlReqMethod method;
	private final String target;
	private final String name;
	private final DdlByteArray key;
	/**
	 * Mixed into each character defuscate produces, multiplied by or XORed with the position.
	 */
	private static long stringKey;
	private static final byte[] EMPTY_BYTES;
	/**
	 * cursor and offset are static, so all instances and threads share them; each update sets one
	 * from the other modulo 128, keeping both in 0..127.
	 */
	private static int cursor;
	private static int offset;

	static {
		// initTables runs first so table and stringKey are set before any decoder reads them.
		SecureRequest.initTables();
		EMPTY_BYTES = new byte[] {
		};
		SecureRequest.cursor = 0;
		SecureRequest.offset = 1;
		SecureRequest.retryLimit = 28;
		// Replaces the earlier 1 with (0 + 71) % 128 = 71.
		SecureRequest.offset = (cursor + 71) % 128;
	}

	public SecureRequest(DdlReqMethod method, String target, String name, DdlByteArray kek) {
		this.method = method;
		this.target = target;
		try {
			// The log tag is the simple name of the Class returned by a reflective call on this;
			// any failure leaves the constructor through rethrow before name and key are assigned.
			Logger.warnLog(((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName(),
					defuscate(0, '\0', 8).intern() + target);
		} catch (Throwable t) {
			throw rethrow(t);
		}
		this.name = name;
		this.key = kek;
	}

	// Decodes a string from the character table; an odd counter takes the scrambled path.
	private static String defuscate(int start, char mask, int length) {
		cursor = (offset + 87) % 128;
		// offset is not changed inside the loop, so the branch taken on the first pass holds for
		// every character of the call.
		final char[] ca = new char[length];
		int pos = 0;
		while (pos < length) {
			int state = offset + 125;
			cursor = state % 128;
			if (state % 2 != 0) {
				ca[pos] = (char) (int) (table[start >> pos] * (pos ^ stringKey) | mask);
				// Advancing by 113 ends the loop after one pass whenever length is 113 or less,
				// leaving the remaining characters as '\0'.
				pos += 113;
			}
			else {
				// pos * stringKey is a long; after the XORs the cast keeps only its low 16 bits.
				ca[pos] = (char) (int) (table[start + pos] ^ pos * stringKey ^ mask);
				pos++;
			}
		}
		return new String(ca);
	}

	static void initTables() {
		SecureRequest.table = new char[] {
		};
		stringKey = -5536100202647286941L;
	}

	// Decodes a string from the byte table, each byte derived from the previous one.
	private static String decodeString(short seed, short size, int start) {
		offset = (cursor + 105) % 128;
		int index;
		int length;
		int value;
		int pos;
		// The parity of the updated offset picks one of two parameter sets; for example, in the
		// odd branch start 3, size 2, seed 1 give index 25, length 12 and a first byte of 99.
		if (offset % 2 == 0) {
			index = (79 >>> start) + 52;
			length = 4 - size + 90;
			value = 99 << 4 - seed;
			// Starting at 1 leaves out[0] as zero in this branch.
			pos = 1;
		} else {
			index = start * 7 + 4;
			length = size * 2 + 8;
			value = 103 - seed * 4;
			pos = 0;
		}
		byte[] out = new byte[length];
		while (true) {
			out[pos] = (byte) value;
			pos++;
			if (pos == length) {
				// The hibyte constructor widens each byte to a char as byte & 0xff, with no
				// charset decoding.
				return new String(out, 0);
			}
			// Each byte depends on the one before it: next = previous - EMPTY_BYTES[index] - 4,
			// and index advances after each use.
			value = value - EMPTY_BYTES[index] - 4;
			index++;
		}
	}

	// Calls a no-argument method by name, rethrowing the target's own exception when there is one.
	private static Object invokeByName(Class<?> owner, String methodName, Object target) throws Throwable {
		try {
			// Null parameter types and arguments select and call a public method that takes none.
			return owner.getMethod(methodName, (Class<?>[]) null).invoke(target, (Object[]) null);
		} catch (Throwable failure) {
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		}
	}

	/**
	 * Produces a DER SEQUENCE of UTF8 method, UTF8 target and INTEGER timestamp; the header
	 * SEQUENCE and body OCTET STRING are added only when headers are non-null and the body has at
	 * least one byte, so an empty body drops the headers too.
	 */
	private byte[] encodeRequest(String method, String target, long timestamp,
								 Map<String, List<String>> headers, byte[] body) throws IOException {
		ASN1EncodableVector objects = new ASN1EncodableVector();
		objects.add(new DERUTF8String(method));
		objects.add(new DERUTF8String(target));
		objects.add(new ASN1Integer(timestamp));

		if (headers != null && body != null && body.length > 0) {
			objects.add(new DERSequence(encodeHeaders(headers)));
			objects.add(new DEROctetString(body));
			offset = (cursor + 45) % 128;
		}
		byte[] result = new DERSequence(objects).getEncoded();
		SecureRequest.cursor = (SecureRequest.offset + 1) % 128;
		return result;
	}

	/**
	 * Each entry becomes SEQUENCE { UTF8 key, SEQUENCE of UTF8 values } in the map's iteration
	 * order, which a HashMap does not fix.
	 */
	private ASN1EncodableVector encodeHeaders(@NonNull Map<String, List<String>> headers) {

		ASN1EncodableVector asn1Set = new ASN1EncodableVector();
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {

			ASN1EncodableVector asn1Key = new ASN1EncodableVector();
			asn1Key.add(new DERUTF8String(entry.getKey()));

			ASN1EncodableVector asn1Values = new ASN1EncodableVector();
			for (String headerValue : entry.getValue()) {
				asn1Values.add(new DERUTF8String(headerValue));
				SecureRequest.offset = (cursor + 45) % 128;
			}
			asn1Key.add(new DERSequence(asn1Values));
			asn1Set.add(new DERSequence(asn1Key));
		}

		return asn1Set;
	}

	private RawResponse decodeResponse(byte[] bytes) throws IOException {

		// readObject returns null when the input holds no object, for example zero bytes, which
		// leads to the IOException at the end.
		ASN1Primitive primitive = new ASN1InputStream(bytes).readObject();
		if (primitive != null) {
			ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(primitive);
			int i = 0;
			// Positions are fixed: element 0 is the status code and element 1 the header list.
			ASN1Integer asn1HttpCode = ASN1Integer.getInstance(asn1Sequence.getObjectAt(i++));
			ASN1Sequence asn1HttpHeaders = ASN1Sequence.getInstance(asn1Sequence.getObjectAt(i++));

			Map<String, List<String>> headers = new HashMap<>();
			cursor = (offset + 71) % 128;
			for (int j = 0; j < asn1HttpHeaders.size(); j++) {
				ASN1Sequence asn1HttpHeader = ASN1Sequence.getInstance(asn1HttpHeaders.getObjectAt(j));
				DERUTF8String headerKey = DERUTF8String.getInstance(asn1HttpHeader.getObjectAt(0));

				ASN1Sequence asn1HeaderValues = ASN1Sequence.getInstance(asn1HttpHeader.getObjectAt(1));
				List<String> headerValues = new ArrayList<>();
				cursor = (offset + 39) % 128;
				for (int k = 0;; ) {

					if (!(k < asn1HeaderValues.size())) {
						// put replaces earlier values, so a key that occurs twice keeps only its
						// last list.
						headers.put(headerKey.getString(), headerValues);
						break;
					}

					offset = (cursor + 33) % 128;
					DERUTF8String value = DERUTF8String.getInstance(asn1HeaderValues.getObjectAt(k));
					headerValues.add(value.getString());
					k++;
					cursor = (offset + 121) % 128;
				}

			}

			byte[] body = new byte[0];
			// The body is optional; with only two elements the response carries an empty array.
			if (asn1Sequence.size() > 2) {
				body = DEROctetString.getInstance(asn1Sequence.getObjectAt(2)).getOctets();
			}

			return new RawResponse(asn1HttpCode.getValue().intValue(), headers, body);
		}

		throw new IOException(defuscate(97, '\uF660', 9).intern());
	}

	private Pair<byte[], byte[]> splitEnvelope(byte[] data) throws IOException {

		// Expects SEQUENCE { SEQUENCE { INTEGER version, ... }, OCTET STRING nonce, OCTET STRING
		// ciphertext }, the shape encodeEnvelope writes; only the version is read from the first
		// element.
		ASN1Primitive primitive = new ASN1InputStream(data).readObject();

		if (primitive != null) {
			ASN1Sequence envelope = ASN1Sequence.getInstance(primitive);

			ASN1Integer version = ASN1Integer.getInstance(ASN1Sequence.getInstance(
					envelope.getObjectAt(0)).getObjectAt(0));

			// The version must equal a number decoded from the character table; any other value is
			// rejected with IOException.
			if (!(version.getValue().equals(new BigInteger(defuscate(72, '\uC7A4', 1).intern())))) {
				throw new IOException(defuscate(73, '\u74d3', 24).intern());
			}

			ASN1OctetString nonce = DEROctetString.getInstance(envelope.getObjectAt(1));
			ASN1OctetString encoded = DEROctetString.getInstance(envelope.getObjectAt(2));

			Pair<byte[], byte[]> pair = new Pair<>(nonce.getOctets(), encoded.getOctets());
			cursor = (SecureRequest.offset + 29) % 128;
			// an odd counter aborts the call with a division error
			if (cursor % 2 != 0) {
				throw new ArithmeticException("/ by zero");
			}
			return pair;
		}
		throw new IOException(defuscate(97, '\uF660', 9).intern());

	}

	private byte[] encodeEnvelope(String text, byte[] nonce, byte[] encoded) throws IOException {

		ASN1EncodableVector header = new ASN1EncodableVector();
		// Version 2 comes first in the header, where splitEnvelope reads and checks it before
		// taking the nonce and payload.
		header.add(new ASN1Integer(0x02));
		header.add(new DERUTF8String(text));

		ASN1EncodableVector envelope = new ASN1EncodableVector();
		envelope.add(new DERSequence(header));
		envelope.add(new DEROctetString(nonce));
		envelope.add(new DEROctetString(encoded));

		byte[] result = new DERSequence(envelope).getEncoded();
		SecureRequest.cursor = (SecureRequest.offset + 91) % 128;
		return result;
	}

	/**
	 * Here body is an envelope from the peer: it is split, decrypted with the key and the nonce it
	 * carries, and decoded into a RawResponse.
	 */
	@Override public RawResponse exchange(Map<String, List<String>> headers, byte[] body) throws AbstractDdlException {
		try {
			RawResponse response;
			try {
				Pair<byte[], byte[]> envelope = splitEnvelope(body);
				byte[] responseBytes = DdlCodec.transformArray(key, envelope.first, envelope.second);
				response = decodeResponse(responseBytes);
				Logger.warnLog(((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName(),
						response.getStatusCode() + "");

				// Request headers are copied only for keys the response lacks, so the response's
				// own values win on a clash.
				for (Map.Entry<String, List<String>> header : headers.entrySet()) {
					cursor = (offset + 59) % 128;
					if (!response.getHeaders().containsKey(header.getKey())) {
						offset = (cursor + 3) % 128;
						response.getHeaders().put(header.getKey(), header.getValue());
						cursor = (offset + 93) % 128;
					}
					offset = (cursor + 121) % 128;
					Logger.warnLog(((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName(),
							header.getKey() + defuscate(69, '\0', 3).intern() + header.getValue().get(0));
				}

				// The body is logged as text in the platform default charset.
				Logger.warnLog(((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName(),
						new String(response.getBody()));

				return response;
			} catch (IOException e) {
				String ownerName = ((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName();
				String message = (String) invokeByName(IOException.class, decodeString((short) 0, (short) 1, 1), e);
				Logger.debugLog(ownerName, message);
				throw new GeneralException(e);
			}
		} catch (Throwable t) {
			// rethrow passes any throwable on as it is, so callers may also see unchecked errors
			// such as the ArithmeticException from splitEnvelope.
			throw rethrow(t);
		}
	}

	@Override public byte[] encode(Map<String, List<String>> headers, byte[] body) throws AbstractDdlException {
		try {
			// Taken once, before logging, and sent inside the encrypted request as milliseconds
			// since the epoch.
			long timestamp = System.currentTimeMillis();
			try {
				Logger.warnLog(((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName(),
						defuscate(8, '\u626B', 11).intern() + new String(body));
				byte[] request = encodeRequest( method.toString(), target, timestamp, headers, body);

				// Twelve fresh random bytes per call are handed to encryptArray and also stored
				// unencrypted in the envelope, where splitEnvelope reads them back as the nonce.
				final byte[] kekIndexesRaw = new byte[12];
				new SecureRandom().nextBytes(kekIndexesRaw);
				byte[] encrypted = DdlCodec.encryptArray(key, kekIndexesRaw, request);

				byte[] encoded = encodeEnvelope(name, kekIndexesRaw, encrypted);
				// These entries go into this request's own header map after the payload is built,
				// so they are outside the encrypted content; the second holds the envelope length,
				// for example "250" for a 250-byte envelope.
				getHeaders().put(defuscate(19, '\u4AFC', 12).intern(), Collections.singletonList(defuscate(31, '\u9D47', 24).intern()));
				getHeaders().put(defuscate(55, '\u306B', 14).intern(), Collections.singletonList(String.valueOf(encoded.length)));
				return encoded;
			} catch (IOException e) {
				String ownerName = ((Class<?>) invokeByName(Object.class, decodeString((short) 0, (short) 0, 0), this)).getSimpleName();
				SecureRequest.offset = (cursor + 35) % 128;
				String message = (String) invokeByName(IOException.class, decodeString((short) 0, (short) 1, 1), e);
				Logger.debugLog(ownerName, message);
				cursor = (offset + 89) % 128;
				throw new GeneralException(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
