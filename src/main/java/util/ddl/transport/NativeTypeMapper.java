package util.ddl.transport;

import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeContext;
import com.sun.jna.StringArray;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;
import com.sun.jna.TypeMapper;
import com.sun.jna.WString;

/** Type mapper that can convert strings to <code>WString</code> and
 * registers a converter for <code>Boolean</code>.
 */
public class NativeTypeMapper extends DefaultTypeMapper {
    /** Maps strings to wide strings. */
    public static final TypeMapper wideMapper;
    public static final TypeMapper narrowMapper;
    public static final TypeMapper defaultMapper;
	private static int scrambleState = 1;
	private static int scrambleIndex;

	static {
		initTables();
        wideMapper = new NativeTypeMapper(true);
        narrowMapper = new NativeTypeMapper(false);
        /* Choose between the mappers based on a system property.
         */
        boolean narrow = Boolean.getBoolean(decodeChars((byte) 69, "", 9).intern());
        if(narrow)
        {
        	int step = scrambleIndex + 21;
        	scrambleState = step % 128;
        	if(step % 2 == 0) {
        		final TypeMapper mapper = NativeTypeMapper.narrowMapper;
        		int temp = 93 / 0;
        		defaultMapper = mapper;
        	} else {
        		defaultMapper = narrowMapper;
        	}
        }
        else
        {
        	defaultMapper = wideMapper;
        	int step = scrambleState + 3;
        	scrambleIndex = step % 128;
        }
	}
	  
	  
    protected NativeTypeMapper(boolean wide) {
        if(wide) {
            TypeConverter typeconverter = new TypeConverter() {

                public final Object fromNative(Object obj, FromNativeContext fromnativecontext)
                {
                    if(obj == null) 
                    {
                        return null;
                    } 
                    else
                    {
                        return obj.toString();
                    }
                }

                public final Class<?> nativeType()
                {
                    return WString.class;
                }

                public final Object toNative(Object obj, ToNativeContext tonativecontext)
                {
                    if(obj == null) 
                    {
                        return null;
                    }
                    if(obj instanceof String[])
                    {
                        return new StringArray((String[])obj, true);
                    } 
                    else 
                    {
                        return new WString(obj.toString());
                    }
                }

            };
            addTypeConverter(java.lang.String.class, typeconverter);
            addToNativeConverter(java.lang.String[].class, typeconverter);
        }
        BooleanTypeConverter booleanConverter = new BooleanTypeConverter(this);
        addTypeConverter(java.lang.Boolean.class, booleanConverter);
    }
	
	static void initTables() {
		charTable = new char[]{};
		tableKey = '\u0003';
	}	
	private static char[] charTable;
	private static char tableKey;	

	private static String decodeChars(byte cipher, String s, int len)
	{
		char as[] = s != null ? s.toCharArray() : null;
		char table[] = charTable;
		char key = tableKey;
		char out[] = new char[len];
		int even = len;
		// An odd trailing character is only shifted.
		if(len % 2 != 0) {
			even = len - 1;
			out[even] = (char)(as[even] - cipher);
		}
		if(even > 1) {
			scrambleIndex = (scrambleState + 69) % 128;
			for(int i = 0; i < even; i += 2)
			{
				int step = scrambleIndex + 109;
				scrambleState = step % 128;
				char first;
				char second;
				if(step % 2 != 0) {
					first = as[i];
					second = as[i + 1];
				} else {
					first = as[i];
					second = as[i + 0];
				}
				if(first == second) {
					step = scrambleIndex + 27;
					scrambleState = step % 128;
					if(step % 2 == 0)
					{
						out[i] = (char)(first % cipher);
						out[i >> 1] = (char)(second % cipher);
					} else {
						out[i] = (char)(first - cipher);
						out[i + 1] = (char)(second - cipher);
					}
					continue;
				}
				// Look up both characters in the key grid and substitute the pair.
				int row1 = IntMath.divide(first, key);
				int col1 = IntMath.remainder(first, key);
				int row2 = IntMath.divide(second, key);
				int col2 = IntMath.remainder(second, key);
				if(col1 == col2) {
					scrambleState = (scrambleIndex + 59) % 128;
					int nextRow1 = IntMath.wrapIndex(row1, key);
					int nextRow2 = IntMath.wrapIndex(row2, key);
					out[i] = table[IntMath.multiplyAdd(nextRow1, col1, key)];
					out[i + 1] = table[IntMath.multiplyAdd(nextRow2, col2, key)];
				} else if(row1 == row2) {
					scrambleState = (scrambleIndex + 37) % 128;
					int nextCol1 = IntMath.wrapIndex(col1, key);
					int nextCol2 = IntMath.wrapIndex(col2, key);
					out[i] = table[IntMath.multiplyAdd(row1, nextCol1, key)];
					out[i + 1] = table[IntMath.multiplyAdd(row2, nextCol2, key)];
				} else {
					out[i] = table[IntMath.multiplyAdd(row1, col2, key)];
					out[i + 1] = table[IntMath.multiplyAdd(row2, col1, key)];
				}
			}
		}
		return new String(out);
	}
}
