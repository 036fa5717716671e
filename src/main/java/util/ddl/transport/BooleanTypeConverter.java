/*
 * JNA type converter that passes Boolean values through a native Integer, as nativeType declares.
 */
package util.ddl.transport;

import com.sun.jna.FromNativeContext;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

// Maps a Boolean to the native int 1 or 0, and back.
class BooleanTypeConverter implements TypeConverter {
    private final NativeTypeMapper mapper;

    BooleanTypeConverter(NativeTypeMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object toNative(Object value, ToNativeContext context) {
        // Only Boolean.TRUE gives 1; false, null or any other value gives 0.
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    @Override
    public Object fromNative(Object value, FromNativeContext context) {
        // Any nonzero int maps to TRUE, and a null or non-Integer value throws on the cast.
        return ((Integer) value) != 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public Class<?> nativeType() {
        return Integer.class;
    }
}
