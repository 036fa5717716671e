/*
 * Builds a message from a JSON object. The header comes from MessageHeader.parseHeader, and the
 * content comes from a string claim of an unsigned JWT read from a field of the same object. Text
 * content becomes the claim's bytes. Binary content has a substring removed and is then
 * Base64-decoded. The field and claim names are rebuilt at runtime by decode from static tables
 * and interned.
 */
package util.ddl.transport;

import android.util.Base64;

import com.gemalto.ddl.sdk.driver.data.DWMessage;
import com.gemalto.ddl.sdk.driver.data.DWMessageHeader;
import com.nimbusds.jwt.PlainJWT;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtMessage implements DWMessage {

    private static byte[] encodedBytes = {};
    private static int charOffset = -2057513185;
    private static int indexOffset = -1220672672;
    private static int lengthOffset = 94;
    private static short[] encodedShorts;
    private DWMessageHeader header;
    private byte[] content;

    /**
     * Instances are only created through parse.
     */
    private JwtMessage() {
    }

    public static JwtMessage parse(JSONObject jsonObject) throws JSONException, ParseException {
        JwtMessage jwtMessage = new JwtMessage();
        jwtMessage.header = MessageHeader.parseHeader(jsonObject);
        PlainJWT plainJWT = PlainJWT.parse(jsonObject.getString(decode((byte) 0, -95, 2057513284, (short) 55, 1220672672).intern()));
        // A null header, or any content type other than BINARY, treats the claim as text. getBytes
        // uses the platform default charset.
        if (jwtMessage.header == null || jwtMessage.header.getContentType() != DWMessageHeader.ContentType.BINARY) {
            jwtMessage.content = plainJWT.getJWTClaimsSet().getStringClaim(decode((byte) 0, -95, 2057513284, (short) 55, 1220672672).intern()).getBytes();
        } else {
            jwtMessage.content = Base64.decode(plainJWT.getJWTClaimsSet().getStringClaim(decode((byte) 0, -95, 2057513284, (short) 55, 1220672672).intern()).replace(decode((byte) 0, -95, 2057513195, (short) -53, 1220672679).intern(), ""), Base64.DEFAULT);
        }
        return jwtMessage;
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    @Override
    public DWMessageHeader getMessageHeader() {
        return header;
    }

    // Rebuilds a string from the encoded tables; each character is the previous one plus a masked table entry.
    private static String decode(byte xorKey, int lengthSeed, int firstChar, short addend, int index) {
        StringBuilder stringBuilder = new StringBuilder();
        // Both call sites pass -95, and -95 + 94 = -1, so each of them reads its length from the
        // table.
        int length = lengthSeed + lengthOffset;
        // a length of -1 means the real length is read from the table
        boolean lengthStored = length == -1;
        if (lengthStored) {
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[indexOffset + index] + lengthOffset);
            } else {
                length = (short) (encodedShorts[indexOffset + index] + lengthOffset);
            }
        }
        // A length of zero or less returns an empty string.
        if (length > 0) {
            // The walk runs backward. When the length is stored, it reads the length-1 entries
            // right after the length entry; otherwise it reads from index+indexOffset+length-2
            // down to index+indexOffset.
            int position = index + length - 2 + indexOffset + (lengthStored ? 1 : 0);
            char current = (char) (firstChar + charOffset);
            stringBuilder.append(current);
            for (int count = 1; count < length; count++) {
                if (encodedBytes != null) {
                    // Each entry is shifted by the addend, narrowed to a byte and XORed with the
                    // key before it is added. Char addition wraps modulo 65536.
                    current = (char) (current + ((byte) (encodedBytes[position] + addend) ^ xorKey));
                } else {
                    current = (char) (current + ((short) (encodedShorts[position] + addend) ^ xorKey));
                }
                position--;
                stringBuilder.append(current);
            }
        }
        return stringBuilder.toString();
    }
}
