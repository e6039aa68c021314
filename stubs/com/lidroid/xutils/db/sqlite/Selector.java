/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 */
package com.lidroid.xutils.db.sqlite;

/**
 * 查询条件：表（实体类）、WHERE、ORDER BY 与 LIMIT，由 DbUtils 转成 SQL。
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /**
     * 表名之后的部分：" WHERE ... ORDER BY ... LIMIT n"，值用 ? 占位。
     */
    public String toSqlTail() {
        StringBuilder sb = new StringBuilder();
        if (where != null && where.getSql().length() > 0) {
            sb.append(" WHERE ").append(where.getSql());
        }
        if (orderBy != null) {
            sb.append(" ORDER BY `").append(orderBy).append('`').append(desc ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives a readable summary (class name, tail, argument list), whereas xUtils 2
        // Selector.toString returns the full SELECT statement that its DbUtils runs.
        return entityType.getName() + toSqlTail() + (where == null ? "" : " " + where.getArgs());
    }
}
