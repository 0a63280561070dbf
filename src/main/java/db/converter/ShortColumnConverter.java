/*
 * Implements ColumnConverter for Short: getColumnType gives the type for the schema, readValue
 * reads a cursor cell back, and toColumnValue supplies the value to write.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

/**
 * Stored as INTEGER. The value is passed through unchanged, and null stays null.
 */
public class ShortColumnConverter implements ColumnConverter<Short> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Short readValue(Cursor cursor, int index) {
		// isNull comes first because getShort returns a primitive and cannot give null.
		return cursor.isNull(index) ? null : cursor.getShort(index);
	}

	@Override
	public Object toColumnValue(Short value) {
		return value;
	}
}
