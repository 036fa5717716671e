/*
 * A map from option names to mapper objects. The constructor puts NativeTypeMapper.narrowMapper
 * and SuffixedFunctionMapper.plainMapper under two names decoded at construction. decode runs its
 * input through TeaEncipher.mix two chars at a time with the four static keys, and takes the first
 * result char as the length of the name. The counters decode updates are static and shared by
 * every instance.
 */
package util.ddl.transport;

import java.util.HashMap;

final class NarrowLibraryOptions extends HashMap<String,Object> {


    private static char  key3             = 6358 ;
    private static char  key1           = 62618 ;
    private static int   latch               = 0 ;
    private static char  key0       = 23633 ;
    private static char  key2       = 52241 ;
    private static int   visits = 1 ;

    NarrowLibraryOptions( ) {


        // If both names decoded equal, the second put would replace this entry.
        put(                    decode( ""                                   ).intern(),
            NativeTypeMapper.narrowMapper                                              );

        put(                    decode( ""                                ).intern(),
            SuffixedFunctionMapper.plainMapper                                             );
    }

    // Deciphers the input two chars at a time; the first result char holds the length.
    private static String  decode ( String value ) {
        char[] source = null ;
        if ( value != null ) {
            latch = (visits + 23) % 128;
            source = value.toCharArray () ;
        }
        // source stays null when value is null, so a null input ends here with a
        // NullPointerException.
        char[] decoded =  new char[source.length] ;
        char[] block = new char[2];


        int index = 0;

        while(index < source.length) {
            visits = (latch + 85) % 128;

            block [ 0 ] = source [index] ;

            // The input length must be even, because each step reads index and index + 1.
            block [ 1 ] = source [ index + 1 ] ;

            // The keys go in the order key0, key1, key2, key3, which differs from the declaration
            // order.
            TeaEncipher.mix( block , key0 , key1 , key2 , key3 ) ;

            decoded [ index ] = block [ 0 ] ;

            decoded [ index + 1 ] = block [ 1 ] ;

            index += 2 ;

        }

        // The length comes from decoded[0]; a first char of 4 keeps the next four chars and drops
        // the rest.
        String result = new String( decoded , 1 , decoded[0 ] ) ;
        visits = (latch + 41) % 128;
        if ((latch + 41) % 2 == 0) {
            throw new NullPointerException();
        }

        return result ;
    }
}
