/*
 * Stand-in for xUtils' small ORM (org.xutils, not served): the members the app calls, over
 * Android's SQLite. Classes are stored in their @Table, one column per @Column field; the @Column
 * with isId identifies a row.
 */
package org.xutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbManager {
    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<>();

    DbManager(SQLiteDatabase database) {
        this.database = database;
    }

    /** Name, version and upgrade step of a database. */
    public static class DaoConfig {
        String dbName = "xUtils.db";
        int dbVersion = 1;
        DbUpgradeListener upgradeListener;
        boolean allowTransaction = true;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }
    }

    /** Told when an existing database is opened at a newer version. */
    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        try {
            table(entity.getClass());
            long row = database.insertOrThrow(tableName(entity.getClass()), null, values(entity));
            Field id = idField(entity.getClass());
            if (id != null && id.getAnnotation(Column.class).autoGen()) {
                setValue(id, entity, row);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            table(entity.getClass());
            Field id = idField(entity.getClass());
            database.update(tableName(entity.getClass()), values(entity), id.getAnnotation(Column.class).name() + " = ?",
                    new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            table(entity.getClass());
            Field id = idField(entity.getClass());
            database.delete(tableName(entity.getClass()), id.getAnnotation(Column.class).name() + " = ?",
                    new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        try {
            table(entityType);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return new Selector<>(this, entityType);
    }

    /** Runs a query of the class's table and reads its rows back into objects. */
    public <T> List<T> query(Class<T> entityType, String where, String[] args, String orderBy, String limit) throws DbException {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database.query(tableName(entityType), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T entity = entityType.newInstance();
                for (Field field : columns(entityType)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index >= 0 && !cursor.isNull(index)) {
                        Class<?> type = field.getType();
                        if (type == String.class) {
                            field.set(entity, cursor.getString(index));
                        } else if (type == float.class || type == double.class) {
                            setValue(field, entity, cursor.getDouble(index));
                        } else {
                            setValue(field, entity, cursor.getLong(index));
                        }
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private synchronized void table(Class<?> entityType) {
        if (tables.add(entityType)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(entityType)).append(" (");
            String separator = "";
            for (Field field : columns(entityType)) {
                Column column = field.getAnnotation(Column.class);
                Class<?> type = field.getType();
                sql.append(separator).append(column.name()).append(type == String.class ? " TEXT"
                        : type == float.class || type == double.class ? " REAL" : " INTEGER");
                if (column.isId()) {
                    sql.append(column.autoGen() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                separator = ", ";
            }
            database.execSQL(sql.append(")").toString());
        }
    }

    static String tableName(Class<?> entityType) {
        return entityType.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        // Only public fields, inherited ones included, count as columns, so a private or protected
        // @Column field is never stored or read; xUtils takes declared fields of any access up the
        // superclass chain.
        for (Field field : entityType.getFields()) {
            if (field.getAnnotation(Column.class) != null && !Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) {
        for (Field field : columns(entityType)) {
            if (field.getAnnotation(Column.class).isId()) {
                return field;
            }
        }
        return null;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Column column = field.getAnnotation(Column.class);
            if (column.isId() && column.autoGen() && ((Number) field.get(entity)).longValue() == 0) {
                continue;
            }
            Object value = field.get(entity);
            if (value instanceof Boolean) {
                values.put(column.name(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(column.name(), value instanceof Float || value instanceof Double
                        ? ((Number) value).doubleValue() : ((Number) value).longValue());
            } else {
                values.put(column.name(), value == null ? null : value.toString());
            }
        }
        return values;
    }

    /**
     * Sets only primitive int, long, boolean, float and double fields. A boxed, Date or other
     * field is written by values as its number or toString text but stays unset on read, whereas
     * xUtils converts such types through its column converters.
     */
    private static void setValue(Field field, Object entity, Number value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(entity, value.intValue());
        } else if (type == long.class) {
            field.setLong(entity, value.longValue());
        } else if (type == boolean.class) {
            field.setBoolean(entity, value.longValue() != 0);
        } else if (type == float.class) {
            field.setFloat(entity, value.floatValue());
        } else if (type == double.class) {
            field.setDouble(entity, value.doubleValue());
        }
    }
}
