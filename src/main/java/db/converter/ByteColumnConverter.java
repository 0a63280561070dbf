/*
 * Implements ColumnConverter for Byte: getColumnType gives the type for the schema, readValue
 * reads a cursor cell back, and toColumnValue supplies the value to write.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

/**
 * Stored as INTEGER. The value is passed through unchanged, and null stays null.
 */
public class ByteColumnConverter implements ColumnConverter<Byte> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Byte readValue(Cursor cursor, int index) {
		// Narrowing the int to a byte keeps the low 8 bits, so a stored 300 reads back as 44.
		return cursor.isNull(index) ? null : (byte) cursor.getInt(index);
	}

	@Override
	public Object toColumnValue(Byte value) {
		return value;
	}
}
