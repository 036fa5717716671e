/*
 * Opaque type for the key material that DdlSessions creates and then consumes.
 */
package util.ddl.transport;

public interface CryptoContext {
}
