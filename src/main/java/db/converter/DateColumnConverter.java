/*
 * Stores java.util.Date in an INTEGER column as epoch milliseconds from getTime, and rebuilds the
 * Date from that long on read; null stays null.
 */
package db.converter;

import android.database.Cursor;

import java.util.Date;

import sqlite.ColumnType;

public class DateColumnConverter implements ColumnConverter<Date> {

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
