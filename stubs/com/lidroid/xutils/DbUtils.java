/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 * A small ORM over android.database.sqlite.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 简单的 ORM：
 * <ul>
 * <li>表名：@Table(name)，否则类全名把 '.' 换成 '_'；每次操作前自动建表（CREATE TABLE IF NOT EXISTS）。</li>
 * <li>列：类及其父类（java.* / android.* 除外）中非 static、非 transient 的字段，列名为 @Column(column) 或字段名；
 * 支持 int/long/short/byte/boolean 及其包装类、float/double、String、Date（毫秒）、BigDecimal（文本）、枚举（名字），
 * 其他类型的字段不存。</li>
 * <li>主键：名为 id 的 int/long/Integer/Long 字段，INTEGER PRIMARY KEY AUTOINCREMENT。</li>
 * <li>条件中的值都以参数绑定。</li>
 * </ul>
 */
public class DbUtils {

    private static final String TAG = "DbUtils";

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        this.database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * A new DbUtils is built on every call in this stub, while xUtils keeps one instance per
     * database name and returns that one again.
     */
    public static DbUtils create(DaoConfig daoConfig) {
        DbUtils db = new DbUtils(daoConfig);
        int oldVersion = db.database.getVersion();
        int newVersion = daoConfig.dbVersion;
        if (oldVersion < newVersion) {
            // 新建的库（user_version 为 0）不算升级
            if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
                daoConfig.dbUpgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
            db.database.setVersion(newVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ------------------------------------------------------------------ 写

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        try {
            createTable(TableInfo.get(entityType));
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    /**
     * 插入一行（不带 id，由数据库生成），生成的 id 写回实体的 id 字段。
     */
    public void save(Object entity) throws DbException {
        try {
            TableInfo table = TableInfo.get(entity.getClass());
            createTable(table);
            insert(table, entity, false);
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    /**
     * id 为空或 0 时插入；否则该 id 的行存在就更新全部列，不存在就带着这个 id 插入。
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            TableInfo table = TableInfo.get(entity.getClass());
            createTable(table);
            Object id = table.getId(entity);
            if (id == null || ((Number) id).longValue() == 0) {
                insert(table, entity, false);
                return;
            }
            beginTransaction();
            try {
                if (exists(table, id)) {
                    updateColumns(table, entity, id, table.columns);
                } else {
                    insert(table, entity, true);
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    /**
     * 按 id 更新；给出列名时只更新这些列（不区分大小写），否则更新除 id 外的全部列。
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        try {
            TableInfo table = TableInfo.get(entity.getClass());
            createTable(table);
            Object id = table.requireId(entity);
            List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
            for (ColumnInfo c : table.columns) {
                if (c == table.id) {
                    continue;
                }
                if (updateColumnNames == null || updateColumnNames.length == 0) {
                    columns.add(c);
                } else {
                    for (String name : updateColumnNames) {
                        if (c.name.equalsIgnoreCase(name) || c.field.getName().equalsIgnoreCase(name)) {
                            columns.add(c);
                            break;
                        }
                    }
                }
            }
            updateColumns(table, entity, id, columns);
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            TableInfo table = TableInfo.get(entityType);
            createTable(table);
            String sql = "DELETE FROM \"" + table.name + "\"";
            Object[] args = new Object[0];
            if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
                sql += " WHERE " + whereBuilder.getSql();
                args = whereBuilder.getArgs().toArray();
            }
            exec(sql, args);
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /**
     * 按各实体的 id 删除。
     */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            beginTransaction();
            try {
                for (Object entity : entities) {
                    TableInfo table = TableInfo.get(entity.getClass());
                    createTable(table);
                    deleteRow(table, table.requireId(entity));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            TableInfo table = TableInfo.get(entityType);
            createTable(table);
            deleteRow(table, idValue);
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    // ------------------------------------------------------------------ 读

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        try {
            TableInfo table = TableInfo.get(selector.getEntityType());
            createTable(table);
            String sql = "SELECT * FROM \"" + table.name + "\"" + selector.toSqlTail();
            Cursor cursor = query(sql, selector.getWhere() == null ? null : selector.getWhere().getArgs());
            List<T> result = new ArrayList<T>();
            try {
                while (cursor.moveToNext()) {
                    result.add((T) table.read(cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    /**
     * 第一条匹配的记录，没有时为 null。
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        try {
            TableInfo table = TableInfo.get(selector.getEntityType());
            createTable(table);
            String sql = "SELECT * FROM \"" + table.name + "\"" + selector.toSqlTail();
            Cursor cursor = query(sql, selector.getWhere() == null ? null : selector.getWhere().getArgs());
            try {
                return cursor.moveToFirst() ? (T) table.read(cursor) : null;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table;
        try {
            table = TableInfo.get(entityType);
            if (table.id == null) {
                throw new DbException("no id field in " + entityType.getName());
            }
        } catch (Exception e) {
            throw toDbException(e);
        }
        return findFirst(Selector.from(entityType).where(table.id.name, "=", idValue));
    }

    // ------------------------------------------------------------------ 库

    /**
     * 删除库中所有的表。
     */
    public void dropDb() throws DbException {
        try {
            List<String> names = new ArrayList<String>();
            Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'", null);
            try {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String name : names) {
                exec("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"", new Object[0]);
            }
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            exec(sql, new Object[0]);
        } catch (Exception e) {
            throw toDbException(e);
        }
    }

    // ------------------------------------------------------------------ 内部

    private void createTable(TableInfo table) {
        exec(table.createSql, new Object[0]);
    }

    private void insert(TableInfo table, Object entity, boolean withId) throws IllegalAccessException {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (ColumnInfo c : table.columns) {
            if (c == table.id && !withId) {
                continue;
            }
            if (args.size() > 0) {
                cols.append(", ");
                marks.append(", ");
            }
            cols.append('`').append(c.name).append('`');
            marks.append('?');
            args.add(WhereBuilder.toSqlValue(c.field.get(entity)));
        }
        String sql = "INSERT INTO \"" + table.name + "\"" + (args.isEmpty() ? " DEFAULT VALUES"
                : " (" + cols + ") VALUES (" + marks + ")");
        SQLiteStatement statement = compile(sql, args);
        long rowId;
        try {
            rowId = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (rowId == -1) {
            throw new android.database.SQLException("insert failed: " + sql);
        }
        if (table.id != null && !withId) {
            table.id.setLong(entity, rowId);
        }
    }

    private void updateColumns(TableInfo table, Object entity, Object id, List<ColumnInfo> columns)
            throws IllegalAccessException {
        if (columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (ColumnInfo c : columns) {
            if (args.size() > 0) {
                sql.append(", ");
            }
            sql.append('`').append(c.name).append("` = ?");
            args.add(WhereBuilder.toSqlValue(c.field.get(entity)));
        }
        sql.append(" WHERE `").append(table.id.name).append("` = ?");
        args.add(WhereBuilder.toSqlValue(id));
        SQLiteStatement statement = compile(sql.toString(), args);
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * 预编译语句并按类型绑定参数。
     */
    private SQLiteStatement compile(String sql, List<Object> args) {
        if (debug) {
            Log.d(TAG, sql + " " + args);
        }
        SQLiteStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            if (v == null) {
                statement.bindNull(i + 1);
            } else if (v instanceof Double || v instanceof Float) {
                statement.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                statement.bindLong(i + 1, ((Number) v).longValue());
            } else {
                statement.bindString(i + 1, v.toString());
            }
        }
        return statement;
    }

    private void deleteRow(TableInfo table, Object id) throws DbException {
        if (table.id == null) {
            throw new DbException("no id field in " + table.type.getName());
        }
        exec("DELETE FROM \"" + table.name + "\" WHERE `" + table.id.name + "` = ?",
                new Object[] { WhereBuilder.toSqlValue(id) });
    }

    private boolean exists(TableInfo table, Object id) {
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        Cursor cursor = query("SELECT 1 FROM \"" + table.name + "\" WHERE `" + table.id.name + "` = ?", args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void exec(String sql, Object[] args) {
        if (debug) {
            Log.d(TAG, sql + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
        }
        if (args.length == 0) {
            database.execSQL(sql);
        } else {
            database.execSQL(sql, args);
        }
    }

    private Cursor query(String sql, List<Object> args) {
        String[] a = null;
        if (args != null && !args.isEmpty()) {
            a = new String[args.size()];
            for (int i = 0; i < a.length; i++) {
                Object v = WhereBuilder.toSqlValue(args.get(i));
                a[i] = v == null ? null : v.toString();
            }
        }
        if (debug) {
            Log.d(TAG, sql + (a != null ? " " + java.util.Arrays.toString(a) : ""));
        }
        return database.rawQuery(sql, a);
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private static DbException toDbException(Exception e) {
        if (e instanceof DbException) {
            return (DbException) e;
        }
        return new DbException(e.getMessage(), e);
    }

    /**
     * 一张表：实体类、表名、列和建表语句。
     */
    private static class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo id;
        final String createSql;

        private TableInfo(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            name = (t != null && t.name().length() > 0) ? t.name() : type.getName().replace('.', '_');

            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    String sqlType = ColumnInfo.sqlType(f.getType());
                    if (sqlType == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column col = f.getAnnotation(Column.class);
                    ColumnInfo ci = new ColumnInfo(f, (col != null && col.column().length() > 0) ? col.column() : f.getName(), sqlType);
                    Class<?> ft = f.getType();
                    // Only a field named id of one of these four types becomes the key in this
                    // stub; xUtils also takes a field marked with its @Id annotation.
                    if (id == null && "id".equals(f.getName()) && (ft == int.class || ft == long.class
                            || ft == Integer.class || ft == Long.class)) {
                        id = ci;
                    }
                    columns.add(ci);
                }
            }

            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            boolean first = true;
            if (id != null) {
                sb.append('`').append(id.name).append("` INTEGER PRIMARY KEY AUTOINCREMENT");
                first = false;
            }
            for (ColumnInfo c : columns) {
                if (c == id) {
                    continue;
                }
                if (!first) {
                    sb.append(", ");
                }
                sb.append('`').append(c.name).append("` ").append(c.sqlType);
                first = false;
            }
            sb.append(')');
            createSql = sb.toString();
        }

        /**
         * The table description is rebuilt by reflection on every call in this stub; xUtils keeps
         * one per entity class.
         */
        static TableInfo get(Class<?> type) throws DbException {
            TableInfo t = new TableInfo(type);
            if (t.columns.isEmpty()) {
                throw new DbException("no storable field in " + type.getName());
            }
            return t;
        }

        private static boolean isFrameworkClass(Class<?> c) {
            String n = c.getName();
            return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
        }

        Object getId(Object entity) throws IllegalAccessException {
            return id == null ? null : id.field.get(entity);
        }

        Object requireId(Object entity) throws IllegalAccessException, DbException {
            if (id == null) {
                throw new DbException("no id field in " + type.getName());
            }
            return id.field.get(entity);
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (ColumnInfo c : columns) {
                int index = cursor.getColumnIndex(c.name);
                if (index >= 0) {
                    c.read(cursor, index, entity);
                }
            }
            return entity;
        }
    }

    /**
     * 一列：字段、列名和 SQLite 类型。
     */
    private static class ColumnInfo {
        final Field field;
        final String name;
        final String sqlType;

        ColumnInfo(Field field, String name, String sqlType) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
        }

        static String sqlType(Class<?> t) {
            if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                    || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                    || t == Boolean.class || t == Date.class) {
                return "INTEGER";
            }
            if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class || t == BigDecimal.class || t.isEnum()) {
                return "TEXT";
            }
            // Fields of other types, such as byte[] or char, are not stored in this stub, while
            // xUtils has column converters for them.
            return null;
        }

        void setLong(Object entity, long value) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                field.set(entity, (int) value);
            } else {
                field.set(entity, value);
            }
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        void read(Cursor cursor, int index, Object entity) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object v;
            if (t == int.class || t == Integer.class) {
                v = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(index);
            } else if (t == Date.class) {
                v = new Date(cursor.getLong(index));
            } else if (t == BigDecimal.class) {
                v = new BigDecimal(cursor.getString(index));
            } else if (t.isEnum()) {
                v = Enum.valueOf((Class) t, cursor.getString(index));
            } else {
                v = cursor.getString(index);
            }
            field.set(entity, v);
        }
    }

    /**
     * 数据库配置：库名默认 xUtils.db，版本默认 1。
     */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /**
     * 库中保存的版本（user_version）低于 DaoConfig 的版本时调用。
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
