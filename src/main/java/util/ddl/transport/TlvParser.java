/*
 * Reads a nested tag-length-value byte payload into an InMemoryConfiguration. load passes the
 * input bytes through ByteEncoder.encode and hands the result to parseRecords. parseRecords
 * expects one outer 0x7F40 frame and walks its child frames, storing each recognised value in cfg
 * under a key; a 0x7F46 child holds 0x7F60 frames that parseEntry turns into ConfigRecord objects.
 * Numeric values are read big-endian by bytesToLong, and problems go through reportError before a
 * false or null result, which load turns into a GeneralException. The static counters currentState
 * and nextState are shared by every instance and updated by each method.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.gemalto.medl.MK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TlvParser {

  /**
   * Builds an unsigned big-endian number by shifting in one byte at a time, e.g. {0x01, 0x2C}
   * gives 0x012C = 300. An empty array gives 0, and with more than 8 bytes the leading bytes are
   * shifted out so only the last 8 count.
   */
  private long bytesToLong(byte[] payload) 
  {
    currentState = (nextState + 79) % 128;
    long number = 0L;
    int index = 0;
    int limit = payload.length;
    while (index < limit) {
      currentState = (nextState + 119) % 128;
      // The mask makes a byte such as -1 add 255 rather than -1, so high bytes are not
      // sign-extended.
      number = (number << 8) + (payload[index] & 0xFF);
      index++;
    }
    return number;
  }
  
  /**
   * Returns false on the first rejected value, but anything already stored in cfg by earlier
   * children is left in place, so a failed parse can leave cfg partly filled.
   */
  @MK
  private boolean parseRecords(byte[] src, InMemoryConfiguration cfg)
      throws IOException 
  {
    // One reader is used both for the outer frame and for reading the child frames out of its
    // value.
    FrameReader reader = FrameReader
        .getInstance(TlvEncoder2.TagFormat.UNDEFINED);
    TlvEncoder2 root = reader.parseFrame(src);
    // Without an outer frame tagged 0x7F40 nothing is read and the whole payload is rejected.
    if (root == null || root.getTag() != 0x7F40) {
      reportError(
          decodeString(72, '\u3fc5', 33)
              .intern());
      return false;
    }

    // Children are read one after another from the outer frame's value; readFrame returning null
    // ends the loop.
    ByteArrayInputStream is = new ByteArrayInputStream(root.getValue());

    TlvEncoder2 next = reader.readFrame(is);
    while (next != null) {
      int tag = next.getTag();
      switch (tag) {
      case 0x5F40:
        String name = decodeString(105, '\0', 10)
            .intern();
        // The bytes become a String in the platform default charset.
        String value = new String(next.getValue());
        cfg.set(name, value);
        break;
      case 0x5F43:
        byte[] tmp = next.getValue();
        // A missing or empty expiry value is a hard failure rather than a skipped field.
        if (tmp != null && tmp.length > 0) {
          long expiry = bytesToLong(tmp);
          // The value is scaled by 1000, e.g. bytes 00 00 01 2C give 300 and store 300000 as a
          // long.
          cfg.set(ConfigKeys.EXPIRY_TIME, 1000L*expiry);
        } else {
          reportError(
              decodeString(115, '\0', 27)
                  .intern());
          return false;
        }
        break;
      case 0x7F46:
        // Collects every record in stream order; the list is stored even when it ends up empty.
        List<InMemoryConfiguration.ConfigRecord> records = new ArrayList<InMemoryConfiguration.ConfigRecord>();
        ByteArrayInputStream is1 = new ByteArrayInputStream(next.getValue());
        TlvEncoder2 next1 = reader.readFrame(is1);
        while (next1 != null) {
          nextState = (currentState + 103) % 128;
          // Children of 0x7F46 with any other tag are passed over without a report.
          if (next1.getTag() == 0x7F60) 
          {
            int recordStep = nextState + 39;
            currentState = recordStep % 128;
            InMemoryConfiguration.ConfigRecord rec = parseEntry(next1.getValue());
            if (recordStep % 2 == 0) {
              // deliberately throws a NullPointerException
              int length = ((Object[]) null).length;
            }
            // One record missing its required fields makes the whole parse fail, and the records
            // gathered so far are not stored.
            if (rec == null) 
            {
              nextState = (currentState + 81) % 128;
              return false;
            }
            records.add(rec);
            currentState = (nextState + 61) % 128;
          }
          next1 = reader.readFrame(is1);
           
        }
        cfg.set(decodeString(142, '\0', 13)
            .intern(), records);
        break;

      case 0x5F47:
        byte[] value1 = next.getValue();
        if (value1 != null && value1.length > 0) {
           // The key below depends on the parity of this sum: with nextState at 0 it is 75, which
           // is odd, so the first key is used, the same one read back after the loop.
           int versionStep = nextState + 75;
           currentState = versionStep % 128;
           // The cast keeps only the low 32 bits, so values wider than four bytes wrap.
           int rversion = (int) bytesToLong(value1);
           String rkey = (versionStep % 2 != 0)
               ? decodeString(155, '\0', 20)
               : decodeString(19107, '\0', 10);
           cfg.set(rkey.intern(), rversion);
        } else {
          reportError(
              decodeString(175, '\0', 32)
                  .intern());
          return false;
        }
        break;

      case 0x5F48:
        byte[] tmp1 = next.getValue();
        if (tmp1 != null && tmp1.length > 0) {
           long pversion = bytesToLong(tmp1);
           String pkey = decodeString(207, '\0', 16)
               .intern();
           // Scaled by 1000 like the expiry value and stored as a long, which the check after the
           // loop casts to Long.
           cfg.set(pkey, 1000L*pversion);
        } else {
          reportError(
              decodeString(223, '\u1773', 22)
                  .intern());
          return false;
        }
        break;
      
      default:
        // Unknown tags are reported with their hex tag, but parsing goes on with the next child.
        StringBuilder bld = new StringBuilder();
        bld.append(
            decodeString(245, '\0', 14)
                .intern())
            .append(HexCodec.toPaddedHex(tag))
            .append(
                decodeString(259, '\udc46', 12)
                    .intern());
        reportError(bld.toString());
        break;

      }

      next = reader.readFrame(is);
    }

    // Cross-check after all children: an int stored under the 0x5F47 key with no long under the
    // 0x5F48 key rejects the payload, while the reverse, or both absent, is accepted.
    Integer prt = (Integer) cfg.get(
        decodeString(155, '\0', 20)
            .intern());
    Long pprt = (Long) cfg.get(
        decodeString(207, '\0', 16)
            .intern());
    if (prt != null && pprt == null) {
      reportError(
          decodeString(271, '\u847e', 78)
              .intern());
      return false;
    }

    return true;
  }

  /**
   * Mixing constant used by decodeString; the product with the character index is cut to 16 bits
   * there.
   */
  private static long decodeKey = -524258032499778715l;

  /**
   * Counters kept modulo 128 and shared by all instances; some branches test their parity.
   */
  private static int currentState = 1;

  private static int nextState;

  // Decodes sz characters of encodedChars starting at offset
  private static String decodeString(int offset, char c0, int sz) {
      int nextState0 = nextState + 77;
      currentState = nextState0 % 128;
      boolean decision = nextState0 % 2 == 0;
      char[] chars = new char[sz];
      int i0 = 0;
       
      while (i0<chars.length) 
      {
      chars[i0] = (char) (encodedChars[offset+i0] ^ (i0*decodeKey) ^ c0);
      i0++;
      }
      String decodedStr = new String(chars);
      currentState = (nextState + 69) % 128;
      return decodedStr;
      }
      

  /**
   * Read only by decodeString, at the offsets and lengths its callers pass.
   */
  private static char[] encodedChars = { 'd', (char) -25856, '\u36a8', (char) -11686, '\u6df3', 'r', (char) -25856, '\u36a6', (char) -11702, '\u6df5',
      '\u088a', (char) -23493, '\u3f8c', (char) -9398, '\u76eb', '\u1187', (char) -21212, '\u48df', (char) -7104, '\u7ff2', '\u1a8e', (char) -18892,
      '\u51a7', (char) -13593, '\u6742', (char) -31839, '\u3c11', '\u5961', (char) -2608, '\u6e65', (char) -30046, '\u2708', '\u4078', (char) -805,
      '\u1932', (char) -19016, (char) -16236, '\u5bc6', (char) -2455, '\u1291', (char) -21193, (char) -14328, '\u64ff', (char) -141, '\u1b8b', (char) -18897,
      (char) -11958, '\u6de8', (char) -30710, '\u24d0', (char) -16581, (char) -9645, '\u76e2', (char) -28415, '\u2da5', '\u48dd', (char) -7344, 'I', (char) -25845,
      '\u36bc', (char) -11698, '\u6df8', '\u0890', (char) -23494, '\u3fe3', (char) -9404, '\u76e4', '\u1191', (char) -21198, '\u48d2', (char) -7086,
      '\u7fe3', '\u3f97', (char) -23345, '\u0960', (char) -4706, '\u5271', '\u375f', (char) -25612, 'h', (char) -7029, '\u4921', '\u2e50',
      (char) -27929, '\u770b', (char) -9339, '\u4037', '\u2547', (char) -30214, '\u6e1e', (char) -11521, (char) -18450, '\u1c6d', (char) -32550, '\u654b',
      (char) -13896, (char) -20782, '\u136c', (char) -2137, '\u5c04', (char) -16218, (char) -23103, '\u0a7d', (char) -4454, '\u5344', 'l', (char) -25844, '\u36a9',
      (char) -11702, '\u6dfa', '\u088a', (char) -23493, '\u3fed', (char) -9407, '\u76e9', 'W', (char) -25833, '\u36a5', (char) -11711, '\u6df3',
      '\u08d9', (char) -23507, '\u3fb7', (char) -9401, '\u76ff', '\u1193', (char) -21200, '\u48d9', (char) -7167, '\u7ff2', '\u1a82', (char) -18883,
      '\u51d0', (char) -4747, (char) -30710, '\u2390', (char) -16535, '\u5ad8', (char) -2446, (char) -28396, '\u2ca8', (char) -14297, 's', (char) -25856, '\u36b8',
      (char) -11687, '\u6df1', '\u088b', (char) -23440, '\u3fa0', (char) -9401, '\u76e3', '\u1194', (char) -21186, '\u48db', 'p', (char) -25844,
      '\u36a4', (char) -11775, '\u6df5', '\u0895', (char) -23502, '\u3fac', (char) -9377, '\u76e8', '\u1196', (char) -21127, '\u48dd', (char) -7083,
      '\u7ff2', '\u1a8e', (char) -18883, '\u51c5', (char) -4754, (char) -30708, 'W', (char) -25833, '\u36a5', (char) -11711, '\u6df3', '\u08d9',
      (char) -23489, '\u3faf', (char) -9404, '\u76e2', '\u1185', (char) -21198, '\u48d8', (char) -7167, '\u7fd6', '\u1aa2', (char) -18914, '\u5195',
      (char) -4741, (char) -30709, '\u2390', (char) -16596, '\u5ac3', (char) -2461, (char) -28404, '\u2cae', (char) -14238, '\u63d1', (char) -147, (char) -26083,
      '\u35a3', (char) -11938, 'p', (char) -25844, '\u36a4', (char) -11775, '\u6df8', '\u0896', (char) -23491, '\u3fa8', (char) -9401, '\u76f8',
      '\u1186', (char) -21127, '\u48c8', (char) -7096, '\u7feb', '\u1a8e', '\u1724', (char) -29596, '\u21d6', (char) -15054, '\u7a80',
      '\u1faa', (char) -19587, '\u28f9', (char) -13291, '\u61de', '\u06ed', (char) -17845, '\u5fac', (char) -3271, '\u689a', '\u0ded', (char) -24233,
      '\u46e6', (char) -1507, (char) -24731, '\u34fa', (char) -22433, 'U', (char) -25845, '\u36a1', (char) -11711, '\u6dfb', '\u088e', (char) -23504,
      '\u3fe3', (char) -9380, '\u76ec', '\u1195', (char) -21129, '\u488c', (char) -7079, (char) -9114, '\u470e', (char) -5460, '\u0e00', (char) -20043,
      (char) -11055, '\u7877', (char) -7177, '\u0707', (char) -21851, (char) -12845, '\u713f', (char) -31698, '\u1f52', (char) -19718, '\u5671', (char) -5749,
      (char) -29461, '\u204c', (char) -17454, '\u5f21', (char) -3434, (char) -27160, '\u2909', (char) -13149, '\u602b', (char) -1140, (char) -24848, '\u3243',
      (char) -10821, '\u6910', '\u0c72', (char) -22598, '\u3b5e', (char) -8541, '\u724d', '\u1575', (char) -22317, '\u4c59', (char) -6214, '\u7b1b',
      '\u1e69', (char) -20031, '\u5520', (char) -5958, (char) -29605, '\u2776', (char) -17724, '\u5e3e', (char) -3641, (char) -27440, '\u2854', (char) -15368,
      '\u6773', (char) -1408, (char) -25114, '\u3141', (char) -11052, '\u6837', '\u0380', (char) -22790, '\u3a0b', (char) -8784, '\u7108', '\u1497',
      (char) -20494, '\u4310', (char) -6492, '\u7a15', '\u1d23', (char) -20238, '\u5456', (char) -4186, (char) -31935, '\u2628', (char) -17935, '\u5d56',
      (char) -3918, (char) -27641, '\u2f31', (char) -15671, '\u6626', (char) -1650, (char) -25254, '\u3062', (char) -13421, '\u6f3b', '\u0286', (char) -23056,
      '\u3974', (char) -14997, '\u5e47', (char) -3089, '\u1744', (char) -22356, (char) -12841, '\u6167', (char) -1282, '\u1e06', (char) -19532, (char) -11111,
      '\u686c', (char) -29310, '\u2108', (char) -17759, (char) -8247, '\u7378', (char) -27426, '\u283a', '\u4d51', (char) -6442, '\u7a22', (char) -24691,
      '\u3339', '\u5440', (char) -5634, '\u0d29', (char) -22912, '\u3a2e', '\u5f49', (char) -3863, '\u1450', (char) -22074, (char) -12946, '\u6648',
      (char) -1053, '\u1f11', (char) -20291, (char) -10809, '\u6941', (char) -32019, '\u2601', (char) -17417, '\u2c63', (char) -18609, '\u1ae7', (char) -436,
      '\u41a4', '\u24df', (char) -30609, '\u13f6', (char) -2290, '\u5abc', '\u3d91', (char) -32393, '\u6490', (char) -14324, '\u53a3',
      '\u36c1', (char) -25996, '\u7d83', (char) -16085, (char) -23459, '\u0fd3', (char) -27805, '\u7682', (char) -9666, (char) -17125, '\u00b3', (char) -7135,
      '\u4f8d', (char) -11480, (char) -18852, '\u19fa', (char) -758, '\u408a', '\u2428', (char) -28850, '\u12a2', 'S', (char) -25856, '\u36b8',
      (char) -11687, '\u6df1', '\u088b', (char) -23426, '\u3f96', (char) -9350, '\u76c1', '\u11d2', (char) -21190, '\u48d5', (char) -7086, '\u7ff5',
      '\u1a82', (char) -18882, '\u51d2', (char) -4806, (char) -30698, '\u238a', (char) -16535, '\u5add', (char) -2442, (char) -28406, '\u2cab', (char) -14297,
      '\u63d5', (char) -212, (char) -26094, '\u35b9', (char) -11947, '\u6cc6', '\u086c', (char) -23795, '\u3eba', (char) -9658, '\u75f8', '\u108a',
      (char) -21494, '\u47a7', (char) -7357 };

  /**
   * Sends the message to Logger.debugLog only when the two decoded strings in the chosen pair are
   * equal; the pair depends on the parity of nextState, and otherwise the message is dropped
   * without notice.
   */
  private void reportError(String error) 
  {
    nextState = (currentState + 123) % 128;
    boolean decision = (nextState%2 == 1) ? 
         (decodeString(0, '\0', 4).intern()
                .equals(
                    decodeString(3, '\0', 26)
                        .intern()))
      :
    (decodeString(0, '\0', 5).intern()
                .equals(
                    decodeString(5, '\0', 17)
                    .intern()));
    if (!decision) {
      return;
    }
    currentState = (nextState + 87) % 128;
    Logger.debugLog(
        decodeString(22, '\u51eb', 14)
            .intern(),
        error);
  }

  /**
   * Fills one ConfigRecord from the frames inside a 0x7F60 value. Most fields are text in the
   * platform default charset, and 0x5F64 and 0x5F65 are kept as hex strings. Unknown tags are
   * reported and skipped, and null is returned when value or source is missing.
   */
  @MK
  private InMemoryConfiguration.ConfigRecord parseEntry(byte[] payload)
      throws IOException {
    FrameReader reader = FrameReader
        .getInstance(TlvEncoder2.TagFormat.UNDEFINED);
    ByteArrayInputStream is = new ByteArrayInputStream(payload);

    // A repeated tag overwrites the field set by an earlier frame, so the last one wins.
    InMemoryConfiguration.ConfigRecord record = new InMemoryConfiguration.ConfigRecord();
    int tag;
    
    TlvEncoder2 next = reader.readFrame(is);
    while (next != null)
    {
      int step = nextState + 7;
      currentState = step % 128;
      tag = next.getTag();
      if (step % 2 == 0) {
        // deliberately throws an ArithmeticException
        int trap = 25 / 0;
      }

      switch (tag) {
      case 0x5F64:
        // Stored as hex text rather than decoded, so arbitrary bytes survive intact.
        record.tag = HexCodec.toHexString(next.getValue());
        break;

      case 0x5F61:
        record.title = new String(next.getValue());
        break;

      case 0x5F62:
        record.value = new String(next.getValue());
        break;

      case 0x5F63:
        record.source = new String(next.getValue());
        break;

      case 0x5F66:
        record.name = new String(next.getValue());
        break;

      case 0x5F67:
        record.origin = new String(next.getValue());
        break;

      case 0x5F68:
        record.summary = new String(next.getValue());
        break;

      case 0x5F65:
        record.code = HexCodec.toHexString(next.getValue());
        break;

      case 0x5F69:
        record.extra = new String(next.getValue());
        break;

      case 0x5F71:
        record.label = new String(next.getValue());
        break;

      case 0x5F72:
        record.details = new String(next.getValue());
        break;

      // The flag is set only for a one-byte value, any nonzero byte meaning true; other lengths or
      // a null value leave the field as it was.
      case 0x5F60:
        byte[] entry = next.getValue();
        if (entry != null) 
        {
          currentState = (nextState + 81) % 128;

          if (entry.length == 1) {
            boolean enabled = false;
            if (entry[0] != 0) {
              currentState = (nextState + 31) % 128;
              currentState = (nextState + 97) % 128;
              enabled = true;
            }
            record.enabled = enabled;
            nextState = (currentState + 17) % 128;
          }
        }
        break;

      case 0x7F67:
        // Children with tag 0x4 are appended to payloads in stream order; any other child is
        // reported and skipped, and the loop goes on.
        ByteArrayInputStream is1 = new ByteArrayInputStream(
            next.getValue());
        TlvEncoder2 next1 = reader.readFrame(is1);
        while (next1 != null) {
          if (next1.getTag() == 0x4) {
            record.payloads.add(next1.getValue());
          } else {
            StringBuilder bld = new StringBuilder();
            bld.append(
                decodeString(245, '\0', 14)
                    .intern())
                .append(HexCodec.toPaddedHex(next.getTag()))
                .append(
                    decodeString(349, '\uc54b', 43)
                        .intern());
            reportError(bld.toString());
            currentState = (nextState + 59) % 128;
          }
          next1 = reader.readFrame(is1);
        }
        break;

      default:
        StringBuilder bld = new StringBuilder();
        bld.append(
            decodeString(245, '\0', 14)
                .intern())
            .append(HexCodec.toPaddedHex(next.getTag()))
            .append(
                decodeString(392, '\u2c43', 36)
                    .intern());
        reportError(bld.toString());
        break;
      }

      next = reader.readFrame(is);
    }
    // value and source are the only required fields; every other field may stay null.
    if (record.value == null
        || record.source == null) 
    {
      reportError(
          decodeString(428, '\0', 42)
              .intern());
      return null;
    }

    return record;
  }
  
  /**
   * Public entry point: parses buff into cfg and signals any failure with a GeneralException. cfg
   * may already hold values set before the failure was found.
   */
  public void load(byte[] buff, InMemoryConfiguration cfg)
      throws AbstractDdlException { 
    boolean success;
    try {
      nextState = (currentState + 97) % 128;
      // The input is transformed before parsing, and a null result is treated like a parse
      // failure.
      byte[] encoded = ByteEncoder.encode(buff);
      if (encoded == null) {
        success = false;
      } else {
        success = parseRecords(encoded, cfg);
        currentState = (nextState + 121) % 128;
      }
    } catch (IOException ioe) {
      // An IOException from reading frames is logged with its cause and then turned into the same
      // failure path.
      Logger.warnErrorLog(decodeString(22, '\u51eb', 14).intern(),
          decodeString(36, '\uc0d1', 21).intern(),
          ioe);
      success = false;
    }

    // if anything going wrong during loading
    if (!success) 
    {
      // Failed parses and IOExceptions end here with the same exception and message.
      throw new GeneralException(decodeString(57, '\0', 15).intern());
    }
  }

}
