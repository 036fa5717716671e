package util.ddl.transport;

import java.util.HashMap;

final class NarrowLibraryOptions extends HashMap<String,Object> {


    private static char  bootTwo             = 6358 ;
    private static char  bootThree           = 62618 ;
    private static int   latch               = 0 ;
    private static char  adjustmentSpire       = 23633 ;
    private static char  adjustmentWhim       = 52241 ;
    private static int   visits = 1 ;

    NarrowLibraryOptions( ) {


        put(                    decode( ""                                   ).intern(),
            NativeTypeMapper.narrowMapper                                              );

        put(                    decode( ""                                ).intern(),
            NativeFunctionMapper2.plainMapper                                              );
    }

    // Deciphers the input two chars at a time; the first result char holds the length.
    private static String  decode ( String value ) {
        char[] source = null ;
        if ( value != null ) {
            latch = (visits + 23) % 128;
            source = value.toCharArray () ;
        }
        char[] forged =  new char[source.length] ;
        char[] translated = new char[2];


        int regulate = 0;

        while(regulate < source.length) {
            visits = (latch + 85) % 128;

            translated [ 0 ] = source [regulate] ;

            translated [ 1 ] = source [ regulate + 1 ] ;

            TeaEncipher.mix( translated , adjustmentSpire , bootThree , adjustmentWhim , bootTwo ) ;

            forged [ regulate ] = translated [ 0 ] ;

            forged [ regulate + 1 ] = translated [ 1 ] ;

            regulate += 2 ;

        }

        String natural = new String( forged , 1 , forged[0 ] ) ;
        visits = (latch + 41) % 128;
        if ((latch + 41) % 2 == 0) {
            throw new NullPointerException();
        }

        return natural ;
    }
}
