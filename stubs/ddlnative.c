/* Stand-in for the native library "ddlnative", which this source does not hold: only the one function that its
 * Java callers reach (DdBufferLib through NativeRandomBytes, for CipherUtil.randomBytes). Every other function of the
 * library is absent. */
#include <stdio.h>

/* Each argument is a slot holding an address: of the int result, of the output buffer and of the int length.
 * Fills the output with length bytes from /dev/urandom and writes 1 to the result on success, 0 on failure. */
int _74mcLS4gonAD7qvpCRieGDDXnkC191JRv(void **result, void **output, void **length)
{
    int *status = (int *) *result;
    int size = *(int *) *length;
    FILE *source = fopen("/dev/urandom", "rb");
    *status = source != NULL && size >= 0 && fread(*output, 1, (size_t) size, source) == (size_t) size;
    if (source != NULL)
        fclose(source);
    return *status;
}
