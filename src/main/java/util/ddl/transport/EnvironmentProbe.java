/*
 * Every call to check throws UnsupportedOperationException, whatever context and expected value it
 * gets.
 */
package util.ddl.transport;

import android.content.Context;

// Environment probe of IntegrityChecker. Its check is not in the tree, so it fails closed: it never
// returns the value IntegrityChecker expects.
class EnvironmentProbe {

    static int check(Context context, int expected) {
        throw new UnsupportedOperationException();
    }
}
