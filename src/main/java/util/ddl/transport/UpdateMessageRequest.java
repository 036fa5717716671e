/*
 * Sends a POST as soon as the object is constructed. Its path is three fixed pieces, decoded from
 * a character table, with the two caller segments placed between them. The HTTP result goes
 * straight to BaseRequest, and the body is then set empty. Responses are always turned into an
 * ErrorResponse.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class UpdateMessageRequest extends BaseRequest {
  private static int seedCounter = 1;
  private static char[] charTable = {};
  private static long xorLong = 1450170477324919050L;
  private static int roundCounter;

  /**
   * The request runs inside the super call, so a failure from DdlServices.sendRequest escapes the
   * constructor before setBody is reached.
   */
  public UpdateMessageRequest(String sessionId, DdlByteArray payload, String firstSegment, String secondSegment) throws AbstractDdlException {
    super(2, "", DdlServices.sendRequest(DdlReqMethod.POST, buildPath(firstSegment, secondSegment), sessionId, payload));
    setBody(new byte[0]);
  }

  /**
   * The three slices are consecutive: 0..29, 29..44 and 44..53. The path is piece, firstSegment,
   * piece, secondSegment, piece.
   */
  private static String buildPath(String firstSegment, String secondSegment) {
    StringBuilder builder = new StringBuilder();
    builder.append(decodeChars(0, '\0', 29).intern());
    builder.append(firstSegment);
    builder.append(decodeChars(29, '\0', 15).intern());
    builder.append(secondSegment);
    builder.append(decodeChars(44, '\0', 9).intern());
    return builder.toString();
  }

  // Decodes a slice of the character table with a position-dependent XOR key.
  private static String decodeChars(int start, char key, int length) {
    char[] cArr = new char[length];
    roundCounter = (seedCounter + 27) % 128;
    for (int index = 0; index < length; index++) {
      roundCounter = (seedCounter + 63) % 128;
      // The char is promoted to long, XORed with index * xorLong and then with key. The cast keeps
      // only the low 16 bits. At index 0 the long term is 0, so only key changes the char, and the
      // callers pass '\0'.
      cArr[index] = (char) (charTable[start + index] ^ index * xorLong ^ key);
    }
    return new String(cArr);
  }

  @Override
  public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
    // The body and headers go through execute, and its result is always wrapped as an
    // ErrorResponse, whatever the status.
    ErrorResponse errorResponse = new ErrorResponse(execute(body, headers));
    roundCounter = (seedCounter + 45) % 128;
    return errorResponse;
  }
}
