/*
 * Builds the Base64 text for a QR code from an inspection case, and turns a scanned QR code into a
 * formatted result string. buildPayload takes connection data and a connection value, or extracts
 * them from the case's connection parameters when they are null. It wraps them, with the case name
 * and data groups, in nested TlvEncoder2 elements and Base64-encodes the outermost one.
 * formatResult uses the extra text of the first stored configuration as a format template and
 * fills it with fields parsed by PayloadDecoder. Separators, keys, suffixes and messages come from
 * decodeText, which reads the static table that initialize sets up.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.ddl.sdk.driver.data.InspectionCase;
import com.gemalto.ddl.sdk.driver.exceptions.UnsupportedQrCodeException;

import java.io.IOException;

public class QrPayloadBuilder {

    /**
     * Decoding parameters read by decodeText; the static initializer assigns them through
     * initialize before any method can run.
     */
    private static int offset;
    private static boolean reversed;
    private static char[] alphabet;
    private static boolean swapped;
    private static QrPayloadBuilder instance = null;
    /**
     * Shared counters, each rewritten as (other + k) % 128 so they stay in 0..127; the parity of
     * such sums picks the branches below.
     */
    private static int sequence = 0;
    private static int guard = 1;

    static {
        // Must run first, because decodeText reads the table and flags that initialize sets.
        initialize();
        sequence = (guard + 5) % 128;
    }

    private QrPayloadBuilder() {
    }

    /**
     * Returns the shared instance and creates it only when none exists yet; in both parity
     * branches, an existing instance is returned unchanged.
     */
    public static QrPayloadBuilder getInstance() {
        int step = guard + 95;
        sequence = step % 128;
        if (step % 2 != 0) {
            QrPayloadBuilder current = instance;
            try {
                Object[] missing = null;
                int length = missing.length;
            } catch (Throwable t) {
                throw t;
            }
            if (current != null) {
                return instance;
            }
        } else if (instance != null) {
            return instance;
        }
        instance = new QrPayloadBuilder();
        guard = (sequence + 57) % 128;
        return instance;
    }

    @Nullable
    private String extractConnectionValue(@NonNull String connectionParams) {
        // Splits the parameters on a decoded separator and looks for the part equal to a decoded
        // key; the result is the part after it, trimmed. For parts {A, K, " x "} with K as the
        // key, it returns "x". It returns null when the key is missing or is the last part.
        String[] parts = connectionParams.split(decodeText(null, null, 127, "").intern());
        for (int index = 0; index < parts.length; index++) {
            guard = (sequence + 11) % 128;
            if (decodeText(null, null, 127, "").intern().equals(parts[index])) {
                guard = (sequence + 15) % 128;
                if (index < parts.length - 1) {
                    String value = new String(parts[index + 1].toCharArray()).trim();
                    int step = sequence + 103;
                    guard = step % 128;
                    if (step % 2 == 0) {
                        try {
                            throw new NullPointerException();
                        } catch (Throwable t) {
                            throw t;
                        }
                    }
                    return value;
                }
            }
        }
        return null;
    }

    // Decodes an obfuscated string through the lookup table; SecureChannel writes the connection parameters with it
    static String decodeText(int[] codes, String chars, int shift, String bytes) {
        try {
            int step = sequence + 49;
            guard = step % 128;
            if (step % 2 == 0) {
                try {
                    int zero = 37 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            }
            byte[] byteValues = null;
            if (bytes != null) {
                byteValues = bytes.getBytes("");
            }
            char[] charValues = null;
            if (chars != null) {
                charValues = chars.toCharArray();
            }
            char[] table = alphabet;
            int base = offset;
            // Output position 0 takes the last input byte; for three bytes, result[0] comes from
            // byteValues[2] and result[2] from byteValues[0].
            if (reversed) {
                int length = byteValues.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[byteValues[(length - 1) - index] + shift] - base);
                }
                return new String(result);
            }
            if (swapped) {
                guard = (sequence + 71) % 128;
                int length = charValues.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[charValues[(length - 1) - index] - shift] - base);
                    guard = (sequence + 113) % 128;
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            int index = 0;
            while (index < length) {
                int loopStep = sequence + 13;
                guard = loopStep % 128;
                if (loopStep % 2 != 0) {
                    result[index] = (char) (table[codes[(length - 1) - index] - shift] - base);
                    index++;
                } else {
                    result[index] = (char) (table[codes[(length << 1) - index] >>> shift] % base);
                    index += 65;
                }
            }
            return new String(result);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Nullable
    private String extractConnectionData(@NonNull String connectionParams) {
        // Uses the same split-and-look-up scheme as extractConnectionValue: it returns the trimmed
        // part after the matching key, or null. buildPayload Base64-decodes this result.
        String[] parts = connectionParams.split(decodeText(null, null, 127, "").intern());
        sequence = (guard + 11) % 128;
        for (int index = 0; index < parts.length; index++) {
            if (decodeText(null, null, 127, "").intern().equals(parts[index])) {
                sequence = (guard + 121) % 128;
                if (index < parts.length - 1) {
                    return new String(parts[index + 1].toCharArray()).trim();
                }
            }
        }
        return null;
    }

    static void initialize() {
        // Sets both flags to true, so decodeText takes its reversed byte path with offset 142.
        offset = 142;
        swapped = true;
        reversed = true;
        alphabet = new char[]{};
    }

    @Nullable
    public String formatResult(byte[] qrCode) throws IOException, GeneralException, UnsupportedQrCodeException {
        // The template is the first configuration's extra field. With no configuration, or with a
        // null extra, no template exists and the method ends by throwing
        // UnsupportedQrCodeException.
        InMemoryConfiguration.ConfigRecord config = DdlServices.findFirstConfig();
        String prefix;
        if (config != null) {
            int step = guard + 49;
            sequence = step % 128;
            if (step % 2 != 0) {
                String extra = config.extra;
                try {
                    throw new NullPointerException();
                } catch (Throwable t) {
                    throw t;
                }
            }
            prefix = config.extra;
        } else {
            sequence = (guard + 87) % 128;
            prefix = null;
        }
        if (prefix != null) {
            String template = prefix;
            // The decoded suffix is added only when the template doesn't already end with it, so
            // it appears exactly once.
            if (!prefix.endsWith(decodeText(null, null, 127, "").intern())) {
                template = prefix + decodeText(null, null, 127, "").intern();
            }
            PayloadDecoder decoder = PayloadDecoder.parse(qrCode);
            // The format arguments, in order, are name, connection data and connection value. A
            // code that PayloadDecoder can't parse gives a null result, not an exception.
            if (decoder != null) {
                return String.format(template + decodeText(null, null, 127, "").intern(),
                        decoder.getName(), decoder.getConnectionData(), decoder.getConnectionValue());
            }
            guard = (sequence + 55) % 128;
            return null;
        }
        throw new UnsupportedQrCodeException(decodeText(null, null, 127, "").intern());
    }

    @NonNull
    public String buildPayload(InspectionCase inspectionCase, String connectionData, String connectionValue) {
        String connectionDataHex = connectionData;
        if (connectionData == null) {
            connectionDataHex = HexCodec.toHexString(Base64.decode(extractConnectionData(inspectionCase.getConnectionParams()), Base64.DEFAULT));
        }
        if (connectionValue == null) {
            int step = sequence + 87;
            guard = step % 128;
            if (step % 2 != 0) {
                connectionValue = extractConnectionValue(inspectionCase.getConnectionParams());
            } else {
                connectionValue = extractConnectionValue(inspectionCase.getConnectionParams());
                try {
                    Object[] missing = null;
                    int length = missing.length;
                } catch (Throwable t) {
                    throw t;
                }
            }
        }
        // Connection element: tag 163 holds a version element (tag 2, value 1) followed by the
        // connection value as tag 4. Joining the hex strings and parsing them back simply joins
        // the encoded bytes.
        TlvEncoder2 versionTlv = new TlvEncoder2(2, new byte[]{1});
        TlvEncoder2 valueTlv = new TlvEncoder2(4, connectionValue.getBytes());
        TlvEncoder2 connectionTlv = new TlvEncoder2(163, HexCodec.fromHexString(HexCodec.toHexString(versionTlv.encode(TlvEncoder2.TagFormat.UNDEFINED)) + HexCodec.toHexString(valueTlv.encode(TlvEncoder2.TagFormat.UNDEFINED))));
        StringBuilder sb = new StringBuilder();
        // Each data group number becomes padded hex; the joined hex is parsed into one tag 4
        // value.
        for (int dataGroup : inspectionCase.getDataGroups()) {
            sb.append(HexCodec.toPaddedHex(dataGroup));
            guard = (sequence + 67) % 128;
        }
        TlvEncoder2 dataGroupsTlv = new TlvEncoder2(4, HexCodec.fromHexString(sb.toString()));
        TlvEncoder2 nameTlv = new TlvEncoder2(4, inspectionCase.getName().getBytes());
        TlvEncoder2 dataTlv = new TlvEncoder2(4, HexCodec.fromHexString(connectionDataHex));
        String caseHex = HexCodec.toHexString(nameTlv.encode(TlvEncoder2.TagFormat.UNDEFINED)) + HexCodec.toHexString(dataTlv.encode(TlvEncoder2.TagFormat.UNDEFINED));
        // Case element: the name and the connection data, each as tag 4, sit inside tag 48, which
        // is wrapped again in tag 128.
        TlvEncoder2 caseTlv = new TlvEncoder2(128, new TlvEncoder2(48, HexCodec.fromHexString(caseHex)).encode(TlvEncoder2.TagFormat.UNDEFINED));
        TlvEncoder2 secondVersionTlv = new TlvEncoder2(2, new byte[]{1});
        // The outer value is laid out as version, case, data groups, connection, and this order is
        // the byte order of the payload.
        String payloadHex = HexCodec.toHexString(secondVersionTlv.encode(TlvEncoder2.TagFormat.UNDEFINED)) + HexCodec.toHexString(caseTlv.encode(TlvEncoder2.TagFormat.UNDEFINED)) + HexCodec.toHexString(dataGroupsTlv.encode(TlvEncoder2.TagFormat.UNDEFINED)) + HexCodec.toHexString(connectionTlv.encode(TlvEncoder2.TagFormat.UNDEFINED));
        // Everything goes inside tag 110. Flag 0 is Base64.DEFAULT, whose output breaks lines
        // every 76 characters.
        return Base64.encodeToString(new TlvEncoder2(110, HexCodec.fromHexString(payloadHex)).encode(TlvEncoder2.TagFormat.UNDEFINED), 0);
    }

    /**
     * Casting to the type variable lets a checked Throwable leave a method that declares none. The
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
