/*
 * Single constant naming the content encryption of a parsed envelope.
 */
package util.ddl.transport;

/**
 * The content encryption of a parsed envelope.
 */
public enum Algorithm {
    AES_128_CBC
}
