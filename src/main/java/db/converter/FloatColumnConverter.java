/*
 * Stores Float values in a REAL column, passes the boxed value through unchanged on write and
 * reads with getFloat; null stays null.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public class FloatColumnConverter implements ColumnConverter<Float> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.REAL;
	}

	@Override
	public Float readValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getFloat(index);
	}

	@Override
	public Object toColumnValue(Float value) {
		return value;
	}
}
