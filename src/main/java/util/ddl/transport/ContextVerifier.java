/*
 * Exposes one static check on an Android Context and a length, and every call throws
 * UnsupportedOperationException, so no result is ever returned.
 */
package util.ddl.transport;

import android.content.Context;

// Context check of LibraryVerifier. Its check is not in the tree, so it fails closed: it never
// returns the value LibraryVerifier expects.
class ContextVerifier {

    static int verify(Context context, int length) {
        throw new UnsupportedOperationException();
    }
}
