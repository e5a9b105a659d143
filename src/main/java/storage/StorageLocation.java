/*
 * Enum with two constants, LOCAL and SERVER.
 */
package storage;

public enum StorageLocation {
    LOCAL,
    SERVER
}
