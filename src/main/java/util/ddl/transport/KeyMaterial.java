/*
 * Only one scope, DEFAULT, exists, so every container carries that one.
 */
package util.ddl.transport;

/**
 * Key scope that a Settings container carries into a store's attach.
 */
public enum KeyMaterial {
    DEFAULT
}
