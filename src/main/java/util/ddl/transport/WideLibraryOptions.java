/*
 * Fills a HashMap of options with two entries. Each has a decoded name as its key, and the values
 * are the shared wideMapper and suffixedMapper instances. The names come from decode, which first
 * shifts every char by shift minus shiftBase. It can then rotate the result left and optionally
 * reverse it. latch and shiftBase are static and never written here, so they act as constants for
 * decode.
 */
package util.ddl.transport;

import java.util.HashMap;

final class WideLibraryOptions extends HashMap<String,Object> {


    private static int latch = 1;
    private static int shiftBase = 153;
    private static int visits = 0;

    WideLibraryOptions( ) {
        // Both keys are interned, so they are the canonical String instances for their text.
        put(                     decode( 8   , 256 , false , 11  , "" ).intern(),
            NativeTypeMapper.wideMapper                                         );

        put(                     decode( 11  , 257 , false , 15  , "" ).intern(),
            SuffixedFunctionMapper.suffixedMapper                                );
    }

    // Shifts each char, optionally rotates the result left by rotation and optionally reverses it.
    private static String decode ( int      rotation    ,
                                   int      shift      ,
                                   boolean  reverse    ,
                                   int      length       ,
                                   String   value       ) {
        // Reads length chars from value, so value must hold at least length chars.
        char[] source = (value != null) ? value.toCharArray()
                :  null;
        char[] decoded = new char[ length ] ;
        int index = 0 ;
        while ( index < length ) {
            // The net offset per char is shift − 153. For example, shift 256 adds 103 and shift
            // 257 adds 104, with 16-bit wrap-around from the char cast.
            decoded[index] = (char) (source[index] + shift);
            decoded[index] -= shiftBase;

            index++;
        }
        int cursor  = 0 ;
        if ( rotation > 0 ) {
            visits = (latch + 115) % 128;
            char[ ] copy = new char[ length ] ;

            System.arraycopy( decoded , 0 , copy , 0 , length ) ;


            // rotation must not exceed length, or split is negative and arraycopy throws. With
            // rotation 2, "ABCDE" has split 3. "AB" moves to positions 3..4 and "CDE" to 0..2,
            // giving "CDEAB".
            int split = length - rotation ;

            System.arraycopy( copy , 0 , decoded , split , rotation ) ;

            System.arraycopy( copy , rotation , decoded , 0 , split ) ;

            visits = (latch + 1) % 128;

        }
        if ( reverse ) {
            char[ ] reversed = new char[ length ] ;

            cursor = 0;


            while ( cursor < length ) {
                visits = (latch + 27) % 128;
                // latch is 1, so (1 + 27) % 128 is 28, which is even, and each step takes the
                // first branch: a plain reversal.
                if ( ( (latch + 27) % 128 ) % 2 == 0) {
                    reversed[ cursor ] = decoded[length - cursor - 1];


                    cursor ++;
                } else {
                    reversed[ cursor ] = decoded[length / cursor / 1];


                    cursor += 43;
                }
            }
            decoded = reversed ; }

        return new String( decoded ) ;
    }
}
