/*
 * Stores byte arrays in a BLOB column. Writing returns the same array reference, and a null column
 * reads back as null.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public class ByteArrayColumnConverter implements ColumnConverter<byte[]> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.BLOB;
	}

	@Override
	public byte[] readValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getBlob(index);
	}

	@Override
	public Object toColumnValue(byte[] value) {
		return value;
	}
}
