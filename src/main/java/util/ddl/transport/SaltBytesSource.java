/*
 * Supplies salt as a byte array through one method.
 */
package util.ddl.transport;

public interface SaltBytesSource {
    byte[] saltBytes();
}
