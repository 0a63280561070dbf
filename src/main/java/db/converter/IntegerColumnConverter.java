/*
 * Implements ColumnConverter for Integer: getColumnType gives the type for the schema, readValue
 * reads a cursor cell back, and toColumnValue supplies the value to write.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

/**
 * Stored as INTEGER. The value is passed through unchanged, and null stays null.
 */
public class IntegerColumnConverter implements ColumnConverter<Integer> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Integer readValue(Cursor cursor, int index) {
		// isNull comes first because getInt returns a primitive and cannot give null.
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	@Override
	public Object toColumnValue(Integer value) {
		return value;
	}
}
