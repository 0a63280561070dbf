/*
 * Stores String values in a TEXT column unchanged in both directions, and a null column reads back
 * as null.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public class StringColumnConverter implements ColumnConverter<String> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.TEXT;
	}

	@Override
	public String readValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	public Object toColumnValue(String value) {
		return value;
	}
}
