/*
 * Turns a RawResponse into an error response and rejects it when its status code fails
 * isValidStatus. For a rejected status it takes a log tag from the simple name of a class returned
 * by a reflective call on the new instance. It then logs the error message joined to getMessage()
 * and throws BadServerResponseException carrying that message. Two static decoders rebuild the
 * method name and the log separator from tables that the static block fills before any instance
 * exists, and sneakyThrow lets checked throwables leave methods that do not declare them.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.exceptions.BadServerResponseException;

public class ErrorResponse extends BaseResponse {
  private static int charOffset = 0;
  private static char[] charTable;
  private static int keySeed = 0;
  private static boolean useCharInput = false;
  private static final byte[] byteTable;
  private static boolean useByteInput = false;
  /**
   * Kept in 0 to 127, like stepCounter, because every write to either counter takes a value modulo
   * 128.
   */
  private static int roundCounter = 0;
  private static int stepCounter = 1;

  static {
    // initTables runs first so charOffset, both flags and charTable are set before byteTable and
    // the counters; with roundCounter still 0, stepCounter ends at 83.
    initTables();
    byteTable = new byte[]{};
    keySeed = 69;
    stepCounter = (roundCounter + 83) % 128;
  }

  public ErrorResponse(@NonNull RawResponse raw) throws AbstractDdlException {
    super(raw.getStatusCode(), raw.getHeaders(), raw.getBody());
    try {
      // A valid status ends construction with no logging and no exception, so only failing
      // statuses reach the reflective lookup.
      if (isValidStatus(getStatusCode())) {
        return;
      }
      byte zero = (byte) 0;
      Class<?> responseClass;
      try {
        // Invokes a no-argument Object method, looked up by its decoded name, on this instance.
        responseClass = (Class<?>) Object.class.getMethod(decodeBytes(zero, zero, zero), (Class<?>[]) null).invoke(this, (Object[]) null);
      } catch (Throwable t) {
        // Reflection wraps an exception thrown by the invoked method in InvocationTargetException;
        // rethrowing its cause surfaces the original, while failures without a cause are rethrown
        // as they are.
        Throwable cause = t.getCause();
        if (cause != null) {
          throw cause;
        }
        throw t;
      }
      String simpleName = responseClass.getSimpleName();
      StringBuilder builder = new StringBuilder();
      builder.append(getErrorMessage());
      // The decoded text, interned to its canonical copy, separates the error message from
      // getMessage() in the logged line.
      builder.append(decodeString(null, null, 127, "").intern());
      builder.append(getMessage());
      Logger.debugLog(simpleName, builder.toString());
      throw new BadServerResponseException(getMessage());
    } catch (Throwable t) {
      // Every throwable, including the BadServerResponseException just thrown, passes through
      // unchanged; sneakyThrow only avoids wrapping checked types.
      throw sneakyThrow(t);
    }
  }

  // Decodes a string constant through the character table, reading the input backwards.
  private static String decodeString(int[] codes, String chars, int shift, String bytes) {
    try {
      // ISO-8859-1 maps each char to exactly one byte, so the byte input has the same length as
      // the string.
      byte[] byteInput = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
      char[] charInput = chars != null ? chars.toCharArray() : null;
      char[] table = charTable;
      int offset = charOffset;
      // initTables sets useByteInput, so this path is taken first; for a three-element input,
      // result[0] comes from input[2], looked up in the table at input plus shift and lowered by
      // charOffset.
      if (useByteInput) {
        int length = byteInput.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
          result[index] = (char) (table[byteInput[length - 1 - index] + shift] - offset);
        }
        return new String(result);
      }
      if (useCharInput) {
        roundCounter = (stepCounter + 123) % 128;
        int length = charInput.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
          result[index] = (char) (table[charInput[length - 1 - index] - shift] - offset);
          stepCounter = (roundCounter + 15) % 128;
        }
        String decoded = new String(result);
        int step = roundCounter + 67;
        stepCounter = step % 128;
        if (step % 2 == 0) {
          throw new NullPointerException();
        }
        return decoded;
      }
      // Reached only when both flags are false; codes is then read from its end like the other
      // inputs, with shift subtracted instead of added.
      int length = codes.length;
      char[] result = new char[length];
      for (int index = 0; index < length; index++) {
        result[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
      }
      return new String(result);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Decodes a string constant from the byte table as a running sum of deltas.
  private static String decodeBytes(byte start, int offset, byte length) {
    int step = roundCounter + 103;
    stepCounter = step % 128;
    byte[] table;
    byte[] out;
    int index;
    int position;
    int last;
    int value = 0;
    int previous = 0;
    int delta = 0;
    boolean emit;
    // The parity of roundCounter + 103 picks one of two layouts for starting position, output size
    // and first value; both parities can occur.
    if (step % 2 != 0) {
      table = byteTable;
      position = 3 - offset * 4;
      out = new byte[length * 2 + 8];
      last = out.length - 1;
      index = 0;
      if (table != null) {
        value = 103 - start * 3;
        emit = true;
      } else {
        previous = last;
        delta = position;
        emit = false;
      }
    } else {
      table = byteTable;
      position = (4 >> offset) + 2;
      out = new byte[3 / length + 44];
      last = out.length + 67;
      index = 1;
      if (table != null) {
        value = 100 >> (5 >>> start);
        emit = true;
      } else {
        previous = last;
        delta = position;
        emit = false;
      }
    }
    // Steps alternate: an emit writes value at index and stops once index equals last, otherwise
    // it loads the next table entry as delta; the next step sets value to previous + delta - 4, so
    // previous 100 and delta 10 give 106.
    while (true) {
      if (emit) {
        out[index] = (byte) value;
        if (index == last) {
          // String(byte[], int) uses its second argument as the high byte of every char, so with 0
          // each char keeps just the byte's low eight bits.
          return new String(out, 0);
        }
        position++;
        delta = table[position];
        index++;
        previous = value;
        emit = false;
        continue;
      }
      roundCounter = (stepCounter + 65) % 128;
      value = previous + delta - 4;
      emit = true;
    }
  }

  /**
   * Because useByteInput is set true here and nothing shown resets it, decodeString always takes
   * its byte path.
   */
  static void initTables() {
    charOffset = 52;
    useCharInput = true;
    useByteInput = true;
    charTable = new char[]{'n'};
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown with its own type; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
