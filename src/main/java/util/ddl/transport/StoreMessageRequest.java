/*
 * Sends a POST with a payload and session id through DdlServices while the constructor runs. The
 * path joins two caller-given segments with three decoded constant pieces. parseResponse passes
 * the response body and headers through the inherited execute and wraps the result in an
 * ErrorResponse.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;
import com.gemalto.ddl.sdk.driver.data.DdlReqMethod;

import java.util.List;
import java.util.Map;

public class StoreMessageRequest extends BaseRequest {
  private static byte[] byteTable = {};
  private static short[] shortTable;
  private static int charBase = -437268262;
  private static int lengthOffset = 99;
  private static int indexOffset = 1513365745;
  private static int roundCounter = 0;
  private static int seedCounter = 1;

  public StoreMessageRequest(String sessionId, DdlByteArray payload, String firstSegment, String secondSegment) throws AbstractDdlException {
    // The request is sent while the super call's arguments are evaluated, before this object
    // exists; an AbstractDdlException from sending leaves the constructor.
    super(2, "", DdlServices.sendRequest(DdlReqMethod.POST, buildPath(firstSegment, secondSegment), sessionId, payload));
    setBody(new byte[0]);
  }

  /**
   * The order is constant, firstSegment, constant, secondSegment, constant; segments are appended
   * as given, and a null segment becomes the text "null".
   */
  private static String buildPath(String firstSegment, String secondSegment) {
    StringBuilder builder = new StringBuilder();
    builder.append(decodeString((byte) -41, -100, 437268309, (short) 15, -1513365745).intern());
    builder.append(firstSegment);
    builder.append(decodeString((byte) 102, -100, 437268309, (short) 60, -1513365718).intern());
    builder.append(secondSegment);
    builder.append(decodeString((byte) 18, -100, 437268320, (short) -101, -1513365703).intern());
    return builder.toString();
  }

  // Decodes a string constant where each character is the previous one plus a table delta.
  private static String decodeString(byte xorKey, int lengthDelta, int firstChar, short addend, int start) {
    StringBuilder builder = new StringBuilder();
    // The length is lengthDelta + 99; every call here passes -100, giving -1, so the length comes
    // from the table entry at indexOffset + start.
    int length = lengthDelta + lengthOffset;
    boolean lengthFromTable = length == -1;
    if (lengthFromTable) {
      if (byteTable != null) {
        length = (byte) (byteTable[indexOffset + start] + lengthOffset);
      } else {
        length = (short) (shortTable[indexOffset + start] + lengthOffset);
      }
    }
    if (length > 0) {
      int tableOffset = indexOffset;
      int extra = 0;
      if (lengthFromTable) {
        seedCounter = (roundCounter + 111) % 128;
        extra = 1;
      }
      // The table slice is read backwards: reading starts at its last index and steps down once
      // for each char after the first.
      int index = start + length - 2 + tableOffset + extra;
      char current = (char) (firstChar + charBase);
      builder.append(current);
      for (int count = 1; count < length; count++) {
        char next;
        if (byteTable != null) {
          seedCounter = (roundCounter + 37) % 128;
          // Each char is the previous char plus the table entry with addend added, cut to a byte
          // and XORed with xorKey.
          next = (char) (current + ((byte) (byteTable[index] + addend) ^ xorKey));
        } else {
          next = (char) (current + ((short) (shortTable[index] + addend) ^ xorKey));
        }
        index--;
        builder.append(next);
        current = next;
      }
    }
    return builder.toString();
  }

  @Override
  public BaseResponse parseResponse(byte[] body, Map<String, List<String>> headers) throws AbstractDdlException {
    // Whatever execute returns is wrapped, so every parsed response is an ErrorResponse.
    ErrorResponse errorResponse = new ErrorResponse(execute(body, headers));
    roundCounter = (seedCounter + 97) % 128;
    return errorResponse;
  }
}
