/*
 * Builds a GET request whose path comes from a decoded format template filled with sid, sending it
 * through DdlServices with sid and token while the superclass is constructed. The body is then set
 * to an empty array. Responses are handed to execute and wrapped in MessengerResponse objects.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class GetFormattedRequest extends BaseRequest {
  private static char[] charTable = {};
  /**
   * Multiplied by each character's index in decodeChars; after the cast to char only the low 16
   * bits of the product matter.
   */
  private static long xorLong = -807848034405807312L;
  private static int roundCounter = 0;
  private static int seedCounter = 1;

  public GetFormattedRequest(String sid, DdlByteArray token) throws AbstractDdlException {
    // The request is sent inside the super call, so it goes out before setBody runs.
    super(1, "", DdlServices.sendRequest(DdlReqMethod.GET, String.format(decodeChars(0, '\u9722', 52).intern(), sid), sid, token));
    setBody(new byte[0]);
  }

  // Decodes a slice of the character table with a position-dependent XOR key.
  private static String decodeChars(int start, char key, int length) {
    roundCounter = (seedCounter + 29) % 128;
    char[] cArr = new char[length];
    for (int index = 0; index < length; index++) {
      roundCounter = (seedCounter + 49) % 128;
      // At index 0 the product is zero, so the first char is charTable[start] XOR key; later chars
      // also fold in the low 16 bits of index * xorLong.
      cArr[index] = (char) (charTable[start + index] ^ index * xorLong ^ key);
    }
    String decoded = new String(cArr);
    int check = seedCounter + 9;
    roundCounter = check % 128;
    if (check % 2 != 0) {
      throw new NullPointerException();
    }
    return decoded;
  }

  @Override
  public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
    // execute processes the body and headers, and its result becomes the MessengerResponse
    // returned to the caller.
    MessengerResponse messengerResponse = new MessengerResponse(execute(body, headers));
    int step = seedCounter + 97;
    roundCounter = step % 128;
    if (step % 2 != 0) {
      throw new NullPointerException();
    }
    return messengerResponse;
  }
}
