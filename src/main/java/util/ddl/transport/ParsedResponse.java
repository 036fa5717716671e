/*
 * Result of DdlSessions.parseEnvelope, exposing the decoded payload bytes and an Algorithm header.
 */
package util.ddl.transport;

public interface ParsedResponse {
    public byte[] getPayload();

    public Algorithm getHeader();
}
