/*
 * Stores a Character in an INTEGER column as its numeric value, so 'A' is written as 65 and read
 * back by casting to char.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public class CharacterColumnConverter implements ColumnConverter<Character> {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public Character readValue(Cursor cursor, int index) {
		// The cast keeps only the low 16 bits, so a stored 65601 reads back as 'A'.
		return cursor.isNull(index) ? null : (char) cursor.getInt(index);
	}

	@Override
	public Object toColumnValue(Character value) {
		if (value == null) {
			return null;
		} else {
			return (int) value;
		}
	}
}
