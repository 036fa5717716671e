/*
 * Maps a Java interface method to a native function name for JNA. The method's parameter types are
 * sized one by one through nativeSizeOf, and the sum becomes part of the name looked up in the
 * library. Lookups and helpers read and rewrite two static counters, stateCounter and lastState,
 * whose parity decides branches in nativeSizeOf and decodeString.
 */
package util.ddl.transport;

import com.sun.jna.Function;
import com.sun.jna.FunctionMapper;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeMapped;
import com.sun.jna.NativeMappedConverter;
import com.sun.jna.Pointer;

import java.lang.reflect.Method;

// Resolves a method's native name from its Java name, a decoded string and the
// total native size of its parameters. If no such function exists it retries
// with a decoded prefix, and finally falls back to the plain method name.
public class SuffixedFunctionMapper implements FunctionMapper
{
    // Decorates names with the parameter size; the plain mapper keeps the method name.
    public static final FunctionMapper suffixedMapper = new SuffixedFunctionMapper();
    /**
     * Ignores the library and returns the Java method name unchanged.
     */
    public static final FunctionMapper plainMapper = (library, method) -> method.getName();

    /**
     * Example: for a method f taking an int and a Pointer on a 64-bit JVM the sum is 4 + 8 = 12,
     * so the first name tried is f, then the decoded separator, then 12. On success the name the
     * library reports is returned.
     */
    public String getFunctionName(NativeLibrary library, Method method)
    {
        lastState = (stateCounter + 89) % 128;
        String methodName = method.getName();
        Class<?>[] parameterTypes = method.getParameterTypes();
        
        int totalSize = 0;
        int count = parameterTypes.length;
        for(int index = 0; index < count; index++)
        {
            // An unsupported parameter type makes nativeSizeOf throw IllegalArgumentException,
            // which is not caught in this method.
            totalSize += nativeSizeOf(parameterTypes[index]);
        }
        
        String functionNameMangled = methodName + decodeString(false, new int[0],  "").intern() +  totalSize;
        
        String resolved;
        try {
            // Function.ALT_CONVENTION asks for the alternate calling convention, which is stdcall
            // on Windows; UnsatisfiedLinkError means no symbol by that name.
            resolved = library.getFunction(functionNameMangled, Function.ALT_CONVENTION).getName();
        } 
        catch(UnsatisfiedLinkError e) {
            try {
                // Retry with a decoded prefix in front of the decorated name.
                functionNameMangled = decodeString(false, new int[0], "").intern().concat(String.valueOf(functionNameMangled));
                return library.getFunction(functionNameMangled, Function.ALT_CONVENTION).getName();
            }
            catch(UnsatisfiedLinkError e1) { return methodName; }
        }
        // Only reached when the first lookup succeeds; both fallback paths return earlier.
        stateCounter = (lastState + 53) % 128;
        return resolved;
    }

    protected int nativeSizeOf(Class<?> cls)
    {
        // NativeMapped parameters are sized by the native type their converter reports, not by the
        // Java class.
        if(NativeMapped.class.isAssignableFrom(cls))
        {
            int temp = lastState + 29;
            stateCounter = temp % 128;
            if(temp % 2 != 0)
            {
                NativeMappedConverter converter = NativeMappedConverter.getInstance(cls);
                cls = converter.nativeType();
            } 
            else
            {
                NativeMappedConverter converter = NativeMappedConverter.getInstance(cls);
                converter.nativeType();
                throw new NullPointerException();
            }
            stateCounter = (lastState + 111) % 128;
        }
        // Arrays are passed as pointers, so each one counts as Pointer.SIZE bytes whatever its
        // length.
        if(cls.isArray())
        {
            int temp = lastState + 27;
            stateCounter = temp % 128;
            if(temp % 2 == 0)
            {
                int size = Pointer.SIZE;
                throw new NullPointerException();
            }
            return Pointer.SIZE;
        }
        try
        {
            // For a type JNA cannot size, the exception is rethrown with a decoded message
            // followed by the class.
            return Native.getNativeSize(cls);
        }
        catch(IllegalArgumentException e)
        {
            throw new IllegalArgumentException(decodeString(true, new int[0], null).intern().concat(String.valueOf(cls)));
        }
    }


    /**
     * Takes a slice of charTable, reading params as offset, length, shift and rotation count in
     * that order. Optional steps then run in fixed order: pattern mixing, rotation, reversal,
     * shift.
     */
    private static String decodeString(boolean reverse, int params[], String s) {
        try {
            byte[] pattern = null;
            if(s != null)
            {
                pattern = s.getBytes("ISO-8859-1");
            }
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotx = params[3];
            char[] buf = charTable;
            char[] dest = new char[length];
            System.arraycopy(buf, offset, dest, 0, length); // Copy the table slice into dest
            char[] res;
            
            // Each char becomes twice the slice char minus the previous result, plus one where the
            // pattern byte is 1. Slice chars 3 and 5 with pattern bytes 1 and 0 give 7, then 10 -
            // 7 = 3. The pattern must be at least length bytes long.
            if(pattern != null) {
                res = new char[length];
                char old = 0;
                for(int i = 0; i < length; i++)
                {
                    if(pattern[i] == 1)
                    {
                        res[i] = (char)((dest[i] << 1) + 1 - old);
                    } 
                    else
                    {
                        res[i] = (char)((dest[i] << 1) - old);
                    }
                    old = res[i];
                }
            } 
            else
            {
                res = dest;
            }
            
            // Rotates left by rotx, so with length 5 and rotx 2 "abcde" becomes "cdeab"; rotx must
            // not exceed length.
            if(rotx > 0)
            {
                char[] copy = new char[length];
                System.arraycopy(res, 0, copy, 0, length);
                int split = length - rotx;
                System.arraycopy(copy, 0, res, split, rotx);
                System.arraycopy(copy, rotx, res, 0, split);
            }

            // Reversal runs after rotation, so the two steps do not commute.
            if(reverse)
            {
                stateCounter = (lastState + 91) % 128;
                char reversed[] = new char[length];
                for(int pos = 0; pos < length; pos++)
                {
                    reversed[pos] = res[length - pos - 1];
                }
                res = reversed;
            }

            // lastState does not change inside the loop, so one parity holds for the whole pass.
            // An even parity shifts every eleventh char right by shift; an odd one subtracts shift
            // from every char.
            if(shift > 0)
            {
                int temp2 = lastState + 75;
                stateCounter = temp2 % 128;
                int pos = 0;
                while(pos < length) 
                {
                    temp2 = lastState + 51;
                    stateCounter = temp2 % 128;
                    if(temp2 % 2 == 0)
                    {
                        res[pos] >>= params[2];
                        pos += 11;
                    } 
                    else
                    {
                        res[pos] -= params[2];
                        pos++;
                    }
                }
            }
            String result = new String(res);
            lastState = (stateCounter + 39) % 128;
            return result;
        } catch(Throwable thrown) {
            // Any failure, including the checked UnsupportedEncodingException from getBytes, is
            // rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static, so one pair of counters is shared by every instance and thread.
     */
    private static int stateCounter = 1;
    private static int lastState;
    private static char[] charTable =  new char[]{};

}
