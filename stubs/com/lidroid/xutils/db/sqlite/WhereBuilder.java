/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * WHERE 条件：值一律作为参数（?）绑定，不拼进 SQL。
 * 例：WhereBuilder.b("userid", "=", 1).or("userid", "=", 0) 得到 "`userid` = ? OR `userid` = ?"。
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder where = new WhereBuilder();
        where.append(null, columnName, op, value);
        return where;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** 条件 SQL（含 ? 占位符） */
    public String getSql() {
        return sql.toString();
    }

    /** 与占位符一一对应的值（Long/Double/String 等） */
    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null && sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        String o = op.trim().toUpperCase();
        if ("==".equals(o)) {
            o = "=";
        }
        sql.append('`').append(columnName).append('`');
        if (value == null) {
            if ("=".equals(o) || "IS".equals(o)) {
                sql.append(" IS NULL");
                return;
            }
            if ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o)) {
                sql.append(" IS NOT NULL");
                return;
            }
        }
        // Unlike xUtils 2, whose WhereBuilder writes the converted value itself into the SQL text,
        // this stub always emits a ? placeholder and keeps the value in args for binding.
        sql.append(' ').append(o).append(" ?");
        args.add(toSqlValue(value));
    }

    /**
     * 把 Java 值换成 SQLite 能绑定的值：boolean 为 1/0，Date 为毫秒数，枚举为名字，BigDecimal 为文本。
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof BigDecimal) {
            return value.toString();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    @Override
    public String toString() {
        return sql.toString() + " " + args;
    }
}
