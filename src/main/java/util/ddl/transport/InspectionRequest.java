/*
 * Carries a document id and a scope string for an online inspection request. It is built either
 * from an inspection case, taking its doc id and name, or from a doc id plus an encoded scope
 * argument. That string constructor Base64-decodes the argument, parses it as JSON and takes one
 * field as the scope, keeping the raw argument when decoding or parsing fails. The field name
 * comes from decode, which feeds int pairs through CharBlockCipher.
 */
package util.ddl.transport;

import android.util.Base64;

import com.gemalto.ddl.sdk.driver.data.InspectionCase;
import com.gemalto.ddl.sdk.driver.data.OnlineInspectionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionRequest implements OnlineInspectionRequest {

    private final String docId;
    private String scope;

    private static int[] keyWords = {};
    private static int state = 1;
    private static int cursor = 0;


    // Decodes an encoded string, two ints (four chars) per block.
    private static String decode(int[] input, int length) {

        int stateData = cursor+89;
        state=stateData%128;
        int dataIndex =0;
        char[] block = new char[4];
        char[] output = new char[input.length << 1];
        // The key array is cloned on every call, so whatever process does to its key argument
        // never reaches the static keyWords.
        int[] inKeys = keyWords.clone();
        while (dataIndex < input.length){
            block[0] = (char) (input[dataIndex] >> 16);
            block[1] = (char) (input[dataIndex]);
            block[2] = (char) (input[dataIndex + 1] >> 16);
            block[3] = (char) (input[dataIndex + 1]);
            CharBlockCipher.process(block, inKeys, false);
            int offset = dataIndex << 1;
            output[offset] = block[0];
            output[offset + 1] = block[1];
            output[offset + 2] = block[2];
            output[offset + 3] = block[3];
            dataIndex += 2;
            cursor=(state+125)%128;
        }
        return new String(output, 0, length);
    }
    
    public InspectionRequest(String docId, String scope) {
        this.docId = docId;
        try {
            // Flag 0 is Base64.DEFAULT; malformed Base64 throws IllegalArgumentException, which is
            // handled by the same fallback as a JSON error.
            JSONObject jsonObject = new JSONObject(new String(Base64.decode(scope, 0)));
            this.scope = jsonObject.getString(decode(new int[]{}, 5).intern());
        } catch (JSONException | IllegalArgumentException e) {
            // A non-JSON payload or a missing field leaves the scope as the undecoded argument.
            this.scope = scope;
        }
    }

    /**
     * Takes the id and name from the case as they are, with no Base64 or JSON step.
     */
    public InspectionRequest(InspectionCase request) {
        this.docId = request.getDocId();
        this.scope = request.getName();
    }

    public String getDocId() {
        int check = cursor + 95;
        state = check % 128;
        if (check % 2 == 0) {
            throw new NullPointerException();
        }
        return this.docId;
    }


    public String getScope() {
        int check = cursor + 35;
        state = check % 128;
        String data = this.scope;
        if (check % 2 == 0) {
            throw new NullPointerException();
        }
        state = (cursor + 21) % 128;
        return data;
    }


}
