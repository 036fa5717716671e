/*
 * Defines a GET request for a message. The constructor calls DdlServices.sendRequest with the
 * session id, token and a path made from two fixed parts decoded by decodeSuffix plus the two
 * segments, and passes the result to BaseRequest with an empty body. parseResponse runs execute on
 * the body and headers and wraps the result in a MessageResponse.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class ReadMessageRequest extends BaseRequest {
  private static int seedCounter = 1;
  private static int roundCounter = 0;
  private static long xorLong = -1658423538715047985L;

  public ReadMessageRequest(String sid, DdlByteArray token, String firstSegment, String secondSegment) throws AbstractDdlException {
    super(2, "", DdlServices.sendRequest(DdlReqMethod.GET, buildPath(firstSegment, secondSegment), sid, token));
    setBody(new byte[0]);
  }

  private static String buildPath(String firstSegment, String secondSegment) {
    StringBuilder builder = new StringBuilder();
    // The path is the first decoded part, then firstSegment, then the second decoded part, then
    // secondSegment, joined with no other separators.
    builder.append(decodeSuffix("").intern());
    builder.append(firstSegment);
    builder.append(decodeSuffix("").intern());
    builder.append(secondSegment);
    return builder.toString();
  }

  // Decodes a string whose first four characters seed the XOR key for the rest.
  private static String decodeSuffix(String encoded) {
    // With seedCounter at its starting value 1, step is 28, which is even, so decoding goes ahead.
    int step = seedCounter + 27;
    roundCounter = step % 128;
    if (step % 2 != 0) {
      throw new NullPointerException();
    }
    char[] input = encoded != null ? encoded.toCharArray() : null;
    char[] cArr = BitShuffle.shuffleByMask(xorLong, input);
    // From index 4 on, each character is XORed with one of the first four characters, cycling by
    // index % 4, and with (index - 4) times xorLong, and the char cast keeps the low 16 bits. For
    // example, index 5 uses character 1 and 1 * xorLong.
    for (int index = 4; index < cArr.length; index++) {
      cArr[index] = (char) (cArr[index] ^ cArr[index % 4] ^ (index - 4) * xorLong);
      roundCounter = (seedCounter + 107) % 128;
    }
    // The first four characters only serve as the key and are left out of the result.
    String decoded = new String(cArr, 4, cArr.length - 4);
    seedCounter = (roundCounter + 81) % 128;
    return decoded;
  }

  @Override
  public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
    MessageResponse messageResponse = new MessageResponse(execute(body, headers));
    roundCounter = (seedCounter + 65) % 128;
    return messageResponse;
  }
}
