/*
 * Enumerates SQLite's four storage classes, one constant per class.
 */
package sqlite;

/**
 * SQLite storage classes a column converter maps a field to.
 */
public enum ColumnType {
	INTEGER, REAL, TEXT, BLOB
}
