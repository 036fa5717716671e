/*
 * Declares a single callback, onComplete, which takes no arguments and returns nothing.
 */
package util.ddl.transport;

public interface Completable {
    void onComplete();
}
