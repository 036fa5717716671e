/*
 * Builds transport objects from InMemoryConfiguration.ConfigRecord entries through one shared
 * instance. The static initializer fills keyTable before it creates that instance, so decode has
 * its key by the time any builder runs. Each builder creates its object from record fields and
 * returns it without further setup.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

public class RequestFactory {
    /**
     * Package-visible and not final, so code in this package can replace the instance that
     * getInstance hands out.
     */
    static RequestFactory instance;
    private static int stateA = 0;
    private static int stateB = 1;
    private static int[] keyTable;

    static {
        initKeyTable();
        instance = new RequestFactory();
        final int next = stateA + 89;
        stateB = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Package-private, so outside this package instances come only from getInstance.
     */
    RequestFactory() {
    }

    // Decodes an encrypted string constant; length is the length of the decoded text.
    private static String decode(final int[] data, final int length) {
        final char[] block = new char[4];
        final char[] decoded = new char[data.length << 1];
        // Each call copies keyTable, so the static table stays as initKeyTable set it.
        final int[] key = RequestFactory.keyTable.clone();
        stateA = (stateB + 37) % 128;
        // Two ints give four chars, high half first, so the buffer holds twice data.length chars
        // before the result is cut to length.
        for (int i = 0; i < data.length; i += 2) {
            stateA = (stateB + 117) % 128;
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlowfishCore.encryptBlock(block, key, false);
            final int base = i << 1;
            decoded[base] = block[0];
            decoded[base + 1] = block[1];
            decoded[base + 2] = block[2];
            decoded[base + 3] = block[3];
        }
        return new String(decoded, 0, length);
    }

    public static RequestFactory getInstance() {
        stateB = (stateA + 113) % 128;
        final RequestFactory requestFactory = instance;
        final int next = stateA + 19;
        stateB = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return requestFactory;
    }

    static void initKeyTable() {
        keyTable = new int[]{};
    }

    public HeaderRequest buildHeaderRequest(final InMemoryConfiguration.ConfigRecord configRecord) throws AbstractDdlException {
        // Uses only the record's code and tag.
        final HeaderRequest headerRequest = new HeaderRequest(configRecord.code, configRecord.tag);
        final int next = stateB + 35;
        stateA = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return headerRequest;
    }

    public ResponseFactory buildClient(final InMemoryConfiguration.ConfigRecord configRecord) {
        // The first argument is always null here. The record's value, source and name fill the
        // rest, and the client is returned as its ResponseFactory type.
        final HttpRequestClient httpRequestClient = new HttpRequestClient(null, configRecord.value, configRecord.source, configRecord.name);
        final int next = stateA + 47;
        stateB = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return httpRequestClient;
    }

    public SecureRequest buildHttpRequest(final InMemoryConfiguration.ConfigRecord configRecord, final DdlReqMethod method, final String address, final String requestId, final DdlByteArray data) {
        // Every occurrence of a constant substring in address is replaced with the record's name;
        // a null address throws.
        final SecureRequest secureRequest = new SecureRequest(method, address.replace(decode(new int[]{}, 10).intern(), configRecord.name), requestId, data);
        final int next = stateA + 59;
        stateB = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return secureRequest;
    }
}
