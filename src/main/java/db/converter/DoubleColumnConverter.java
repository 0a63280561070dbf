/*
 * Implements ColumnConverter for Double: getColumnType gives the type for the schema, readValue
 * reads a cursor cell back, and toColumnValue supplies the value to write.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

/**
 * Stored as REAL. The value is passed through unchanged, and null stays null.
 */
public class DoubleColumnConverter implements ColumnConverter<Double> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.REAL;
	}

	@Override
	public Double readValue(Cursor cursor, int index) {
		// isNull comes first because getDouble returns a primitive and cannot give null.
		return cursor.isNull(index) ? null : cursor.getDouble(index);
	}

	@Override
	public Object toColumnValue(Double value) {
		return value;
	}
}
