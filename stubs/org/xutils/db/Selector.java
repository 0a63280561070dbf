/*
 * Stand-in for xUtils' query builder (org.xutils, not served): conditions joined by "and", an
 * order, and all or the first of the matching rows.
 */
package org.xutils.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public class Selector<T> {
    private final DbManager db;
    private final Class<T> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    public Selector(DbManager db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    /** column op ?, op one of =, !=, <, <=, >, >= */
    public Selector<T> where(String column, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(column, op, value);
    }

    public Selector<T> and(String column, String op, Object value) {
        // Rejects LIKE, IN and BETWEEN, which xUtils's where builder accepts.
        if (!op.matches("=|!=|<>|<|<=|>|>=")) {
            throw new IllegalArgumentException(op);
        }
        where.append(where.length() == 0 ? "" : " AND ").append(column).append(' ').append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    /**
     * Gives an empty list, never null; xUtils's findAll gives null when the table does not exist
     * yet.
     */
    public List<T> findAll() throws DbException {
        return db.query(entityType, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]), orderBy, null);
    }

    public T findFirst() throws DbException {
        List<T> list = db.query(entityType, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]), orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
