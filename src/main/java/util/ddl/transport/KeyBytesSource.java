/*
 * Supplies key material as a byte array through one method.
 */
package util.ddl.transport;

public interface KeyBytesSource {
    byte[] keyBytes();
}
