/*
 * Creates a GET request by building a path from a decoded prefix, filter, a decoded middle part
 * and uid, and passing it with sid and token to DdlServices.sendRequest before the superclass
 * constructor runs. The body is then replaced with an empty array. parseResponse hands the result
 * of execute to MessageResponse, which checks the status and parses the JSON body. decodeString
 * rebuilds each path piece from byteKeys, or from shortKeys when byteKeys is null, reading entries
 * backwards. It uses keyOffset and indexOffset, which the static block sets.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

/**
 * GET request whose response is a single message.
 */
public class GetPathRequest extends BaseRequest {

    /**
     * Added to the firstChar argument to form the first decoded char.
     */
    private static int charBase = 1809646956;
    private static byte[] byteKeys = {};
    private static short[] shortKeys;
    /**
     * decodeString adds keyOffset to lengthBase and to each stored length, and adds indexOffset to
     * keyIndex; the static block sets both before any request is built.
     */
    private static int keyOffset = 0;
    private static int indexOffset = 0;
    private static int stateIndex = 0;
    private static int seedIndex = 1;

    static {
        keyOffset = 101;
        indexOffset = 2020707066;
    }

    public GetPathRequest(String sid, DdlByteArray token, String filter, String uid) throws
            AbstractDdlException {
        // sendRequest runs with GET, the built path, sid and token while the super arguments are
        // being evaluated, so it completes before any field of this object is set.
        super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, buildPath(filter, uid), sid, token));
        setBody(new byte[0]);
    }

    private static String buildPath(String filter, String uid) {
        StringBuilder builder = new StringBuilder();
        // lengthBase -102 plus keyOffset 101 gives -1, which makes decodeString read the char
        // count from the key table. The table index is indexOffset + keyIndex: 0 for this call and
        // 29 for the next. The two calls differ only in valueShift and keyIndex.
        builder.append(decodeString((byte) 0, -102, -1809646909, (short) 123, -2020707066).intern());
        builder.append(filter);
        builder.append(decodeString((byte) 0, -102, -1809646909, (short) 90, -2020707037).intern());
        builder.append(uid);
        return builder.toString();
    }

    // Each char is the previous one plus a shifted, masked key value read backwards.
    private static String decodeString(byte mask, int lengthBase, int firstChar, short valueShift, int keyIndex) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBase + keyOffset;
        int isUnset;
        // A computed length of -1 means the count is stored in the key table rather than passed
        // in.
        if (length == -1) {
            isUnset = 1;
        } else {
            isUnset = 0;
        }
        int readLength;
        if (isUnset != 0) {
            stateIndex = (seedIndex + 55) % 128;
            readLength = 1;
        } else {
            readLength = 0;
        }
        int count = length;
        if (readLength != 0) {
            stateIndex = (seedIndex + 121) % 128;
            if (byteKeys != null) {
                // The stored entry plus keyOffset, narrowed to byte (or short), becomes the number
                // of chars to produce.
                count = (byte) (byteKeys[indexOffset + keyIndex] + keyOffset);
            } else {
                count = (short) (shortKeys[indexOffset + keyIndex] + keyOffset);
            }
        }
        int marker;
        // A count of zero or less produces an empty string.
        if (count > 0) {
            marker = 85;
        } else {
            marker = 91;
        }
        if (marker == 85) {
            int baseIndex = indexOffset;
            int skip;
            if (readLength != 0) {
                seedIndex = (stateIndex + 93) % 128;
                int step = stateIndex + 91;
                seedIndex = step % 128;
                if (step % 2 == 0) {}
                skip = 1;
            } else {
                skip = 0;
            }
            // Reading starts at keyIndex + count - 2 + indexOffset + skip and moves down one entry
            // per char. For example, index 0, count 5 and skip 1 give a start of 4, so entries 4,
            // 3, 2 and 1 are read.
            int start = keyIndex + count - 2 + baseIndex + skip;
            char first = (char) (firstChar + charBase);
            builder.append(first);
            seedIndex = (stateIndex + 107) % 128;
            char previous = first;
            int one = 1;
            int pos = start;
            int written = one;
            while (true) {
                int done;
                if (written < count) {
                    done = 0;
                } else {
                    done = 1;
                }
                if (done != 0) {
                    break;
                }
                char next;
                if (byteKeys != null) {
                    byte[] keys = byteKeys;
                    int nextPos = pos - 1;
                    // Each char is the previous char plus (key + valueShift), narrowed to byte and
                    // XORed with mask; with mask 0 the XOR has no effect. A previous char of 100
                    // with key 3 and valueShift 2 gives 105.
                    next = (char) (previous + ((byte) (keys[pos] + valueShift) ^ mask));
                    pos = nextPos;
                } else {
                    short[] keys = shortKeys;
                    int nextPos = pos - 1;
                    next = (char) (previous + ((short) (keys[pos] + valueShift) ^ mask));
                    pos = nextPos;
                }
                builder.append(next);
                written++;
                previous = next;
            }
        }
        return builder.toString();
    }

    @Override
    public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws
            AbstractDdlException {
        // The MessageResponse constructor throws on a bad status or a JSON or parse failure, so a
        // returned response always holds a parsed message.
        MessageResponse response = new MessageResponse(execute(body, headers));
        int step = stateIndex + 57;
        seedIndex = step % 128;
        int even;
        if (step % 2 == 0) {
            even = 1;
        } else {
            even = 0;
        }
        if (even != 1) {
            return response;
        }
        try {
            int zero = 63 / 0;
            return response;
        } catch (Throwable e) {
            throw e;
        }
    }
}
