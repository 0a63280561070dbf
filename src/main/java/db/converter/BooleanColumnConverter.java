/*
 * Maps Boolean values to an INTEGER column: true is written as 1, false as 0, and null passes
 * through as SQL null.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Boolean readValue(Cursor cursor, int index) {
		// Only an exact 1 reads as true; any other stored number, such as 2 or -1, reads as false.
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	@Override
	public Object toColumnValue(Boolean value) {
		if (value == null) {
			return null;
		} else {
			return value ? 1 : 0;
		}
	}
}
