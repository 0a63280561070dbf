/*
 * Maps one Java type to a column type, a cursor read and a stored value.
 */
package db.converter;

import android.database.Cursor;

import sqlite.ColumnType;

public interface ColumnConverter<T> {

    public ColumnType getColumnType();

    T readValue(Cursor cursor, int index);

    Object toColumnValue(T value);

}
