/*
 * Implements ColumnConverter for Long: getColumnType gives the type for the schema, readValue
 * reads a cursor cell back, and toColumnValue supplies the value to write.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

/**
 * Stored as INTEGER. The value is passed through unchanged, and null stays null.
 */
public class LongColumnConverter implements ColumnConverter<Long> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Long readValue(Cursor cursor, int index) {
		// getLong reads the full 64-bit value. isNull is checked first because the primitive
		// getter cannot give null.
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	@Override
	public Object toColumnValue(Long value) {
		return value;
	}
}
