/*
 * Result type of DdlSessions.createEnvelope, exposing its serialized bytes.
 */
package util.ddl.transport;

public interface Envelope {
    public byte[] getBytes();
}
