/*
 * Holds a fixed byte array, a KeyMaterial scope and a map of attributes, all assembled by the
 * nested Builder. Builder collects attributes and an optional scope, then build() hands itself to
 * the private constructor, which copies the pending entries into a fresh map. After that the
 * builder is sealed, its scope and pending map are cleared, and any further builder call reaches
 * checkNotSealed and throws IllegalStateException. Whether construction and getRawData succeed or
 * throw IllegalArgumentException depends on ByteCodec.isAvailable().
 */
package util.ddl.transport;

import java.util.HashMap;

public final class Settings extends Container {

    private static final byte[] data = {};

    // Rebuilds a message from running deltas over the byte table.
    private static String decodeString(int offset, short length, int start) {
        // The output is 4 * length + 26 bytes long, so a length of 1 yields 30. Because
        // originIndex is incremented before it is read, the first table byte used is at 4 - 3 *
        // start, and each later byte is the previous one minus that entry plus 7.
        int originIndex = 3 - 3 * start;
        int accumulator = (2 * offset) + 80;
        int decodedLength = (4 * length) + 26;
        byte[] d = data;
        byte[] r = new byte[decodedLength];
        int i = -1;
        while (true) {
            i++;
            r[i] = (byte) accumulator;
            originIndex++;
            if (i == decodedLength - 1) {
                break;
            } else {
                accumulator = accumulator - d[originIndex] + 7;
            }        }
        // The two-argument String(byte[], int) constructor turns each byte into a char whose high
        // byte is 0.
        return new String(r, 0);
    }

    public static final class Builder
            implements Container.Builder {

        private static final byte[ ] table = { } ;

        /**
         * The reference is kept as given, not copied, and it becomes the Settings rawData.
         */
        private final byte[ ] data ;

        private KeyMaterial scope ;

        private HashMap pending ;

        /**
         * Set only by build(), after which every public builder method throws.
         */
        private boolean sealed = false ;

        public Builder (final byte[ ] source ) {
            this.data    = source                ;

            // The scope stays DEFAULT unless withOption supplies a non-null value.
            this.scope   = KeyMaterial.DEFAULT ;
            this.pending = new HashMap(     ) ;
        }

        @Override
        public final Container.Builder withAttribute (
                final String key,
                final Object value ) {
            this.checkNotSealed (   ) ;

            // A repeated key overwrites the earlier value.
            pending.put(                key ,
                    value                   );

            return this ;
        }

        @Override
        public final Container.Builder withOption (
                final KeyMaterial option ) {
            this.checkNotSealed (   ) ;

            // A null option is ignored, so the previous scope stays.
            if (option      != null ) {
                scope = option  ; }

            return this ;
        }

        @Override
        public final Container build () {
            this.checkNotSealed (   ) ;

            // The Settings must be built before sealing, because its constructor reads scope and
            // pending, which the block below nulls.
            final Settings settings = new Settings( this ) ;

            {

                sealed  = true  ;
                scope   = null  ;

                // Putting null for an existing key changes no structure, so iterating keySet while
                // doing so does not throw ConcurrentModificationException.
                for     (final Object key : pending.keySet (    )    )

                    pending.put(
                            key         ,
                            null        ) ;

                pending = null  ;
            }

            return settings ;
        }

        private void checkNotSealed (   ) {
            if          ( !this.sealed )
                return                  ;

            // The single table entry is passed as all three arguments, widened to short and int.
            byte code = table[16];
            throw new IllegalStateException (
                    decodeMessage (code ,  code , code ).intern()
            ) ;

        }

        // Rebuilds a message from running deltas over the byte table.
        private static String decodeMessage (short offset , int start , short length ) {
            // The length is 2 * length + 51, so a length of 0 gives 51 chars. Reading starts at
            // index 4 * start + 4, the seed is 84 - 4 * offset, and each next byte is the previous
            // one minus the table entry minus 2.
            int size = length * 2 + 51;
            byte[ ] t = table;
            byte[ ] r = new byte[size];
            int index = start * 4 + 4;
            int accumulator = 84 - offset * 4;
            int i = 0;
            while (true) {
                r[i] = (byte) accumulator;
                if (i == size - 1) {
                    return new String(r, 0);
                }
                accumulator = accumulator - t[index] - 2;
                index++;
                i++;
            }
        }
    }

    private final byte[ ] rawData ;

    private final KeyMaterial scope ;

    private final HashMap values ;

    private Settings (final Builder blueprint ) {
        if(!ByteCodec.isAvailable()) {


    this.rawData   = blueprint.data ;

    this.scope      = blueprint.scope                                                                                         ;

    // A fresh map is used, so nulling the builder's entries after construction leaves these values
    // intact.
    this.values     = new HashMap( blueprint.pending.size (
    )     ) ;

    for     ( final Object     key : blueprint.pending.keySet (       ) )

        values.put( key ,
            blueprint.pending.get (
                    key             ) ) ;
        } else{
            throw new IllegalArgumentException(decodeString(data[14], data[14], data[14]).intern());
        }

    }

    public final KeyMaterial getScope ( ) {
        return scope ;

    }

    /**
     * Returns null for an absent key.
     */
    public final Object getValue (final String key ) {
        return values.get(   key ) ;

    }

    /**
     * Returns the stored array itself, so changes made by the caller show in later calls.
     */
    public final byte[ ] getRawData ( ) {
        if(!ByteCodec.isAvailable()){
            return rawData;
        } else{
            throw new IllegalArgumentException(decodeString(data[14], data[14], data[14]).intern());
        }

    }
}
