/*
 * Stores java.sql.Date in an INTEGER column as epoch milliseconds, the same encoding
 * DateColumnConverter uses for java.util.Date; null stays null.
 */
package db.converter;

import android.database.Cursor;

import java.sql.Date;

import sqlite.ColumnType;

public class SqlDateColumnConverter implements ColumnConverter<Date> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Date readValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}

	@Override
	public Object toColumnValue(Date value) {
		if (value == null) {
			return null;
		} else {
			return value.getTime();
		}
	}
}
