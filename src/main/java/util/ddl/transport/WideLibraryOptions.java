package util.ddl.transport;

import java.util.HashMap;

final class WideLibraryOptions extends HashMap<String,Object> {


    private static int latch = 1;
    private static int touch = 153;
    private static int visits = 0;

    WideLibraryOptions( ) {
        put(                     decode( 8   , 256 , false , 11  , "" ).intern(),
            NativeTypeMapper.trueMapper                                         );

        put(                     decode( 11  , 257 , false , 15  , "" ).intern(),
            NativeFunctionMapper2.suffixedMapper                                 );
    }

    // Shifts each char, optionally rotates the result left by quantity and optionally reverses it.
    private static String decode ( int      quantity    ,
                                   int      torque      ,
                                   boolean  polarity    ,
                                   int      range       ,
                                   String   value       ) {
        char[] source = (value != null) ? value.toCharArray()
                :  null;
        char[] forged = new char[ range ] ;
        int regulate = 0 ;
        while ( regulate < range ) {
            forged[regulate] = (char) (source[regulate] + torque);
            forged[regulate] -= touch;

            regulate++;
        }
        int cursor  = 0 ;
        if ( quantity > 0 ) {
            visits = (latch + 115) % 128;
            char[ ] around = new char[ range ] ;

            System.arraycopy( forged , 0 , around , 0 , range ) ;


            int partition = range - quantity ;

            System.arraycopy( around , 0 , forged , partition , quantity ) ;

            System.arraycopy( around , quantity , forged , 0 , partition ) ;

            visits = (latch + 1) % 128;

        }
        if ( polarity ) {
            char[ ] wrong = new char[ range ] ;

            cursor = 0;


            while ( cursor < range ) {
                visits = (latch + 27) % 128;
                if ( ( (latch + 27) % 128 ) % 2 == 0) {
                    wrong[ cursor ] = forged[range - cursor - 1];


                    cursor ++;
                } else {
                    wrong[ cursor ] = forged[range / cursor / 1];


                    cursor += 43;
                }
            }
            forged = wrong ; }

        return new String( forged ) ;
    }
}
