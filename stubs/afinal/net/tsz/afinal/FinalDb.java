// Stand-in for afinal's FinalDb: a small working replacement over android.database.sqlite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps beans to tables: the table is @Table's name, a field's column is @Property's column or the
 * field's name, the int field id is the key, booleans are stored as 1 and 0. A bean's table is
 * created when missing. The file is opened for each call and closed after it, so a database file
 * replaced on disk between calls is simply read afresh; calls are serialised on one lock.
 */
public class FinalDb {

    private static final Object LOCK = new Object();

    private final File file;

    private FinalDb(File file) {
        this.file = file;
    }

    public static FinalDb create(Context context, String name) {
        return new FinalDb(context.getDatabasePath(name));
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(clazz);
            try {
                Cursor cursor = db.query(table(clazz), null, where, null, null, null, orderBy);
                try {
                    List<T> beans = new ArrayList<T>();
                    while (cursor.moveToNext()) {
                        beans.add(toBean(clazz, cursor));
                    }
                    return beans;
                } finally {
                    cursor.close();
                }
            } finally {
                db.close();
            }
        }
    }

    /** Inserts the bean and sets its int id to the new row's id. */
    public void save(Object bean) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(bean.getClass());
            try {
                long rowId = db.insertOrThrow(table(bean.getClass()), null, toValues(bean));
                Field key = key(bean.getClass());
                if (key != null && key.getType() == int.class) {
                    key.setInt(bean, (int) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                db.close();
            }
        }
    }

    /** Updates the row whose key is the bean's id. */
    public void update(Object bean) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(bean.getClass());
            try {
                Field key = key(bean.getClass());
                db.update(table(bean.getClass()), toValues(bean), column(key) + "=?",
                        new String[] { String.valueOf(key.get(bean)) });
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                db.close();
            }
        }
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(clazz);
            try {
                db.delete(table(clazz), where, null);
            } finally {
                db.close();
            }
        }
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    /** The first row, or null; a statement other than a query is executed and gives null. */
    public DbModel findDbModelBySQL(String sql) {
        List<DbModel> rows = findDbModelListBySQL(sql);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of a query; a statement other than a query is executed and gives no rows. */
    public List<DbModel> findDbModelListBySQL(String sql) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(null);
            try {
                List<DbModel> rows = new ArrayList<DbModel>();
                if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
                    db.execSQL(sql);
                    return rows;
                }
                Cursor cursor = db.rawQuery(sql, null);
                try {
                    while (cursor.moveToNext()) {
                        rows.add(new DbModel(cursor));
                    }
                } finally {
                    cursor.close();
                }
                return rows;
            } finally {
                db.close();
            }
        }
    }

    private SQLiteDatabase open(Class<?> clazz) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (clazz != null) {
            try {
                db.execSQL(createTableSql(clazz));
            } catch (RuntimeException e) {
                db.close();
                throw e;
            }
        }
        return db;
    }

    private static String createTableSql(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(table(clazz)).append(" (");
        Field key = key(clazz);
        for (Field field : fields(clazz)) {
            if (sql.charAt(sql.length() - 1) != '(') {
                sql.append(", ");
            }
            sql.append(column(field)).append(' ').append(field.equals(key)
                    ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    private static String table(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    private static String column(Field field) {
        Property property = field.getAnnotation(Property.class);
        return property != null && property.column().length() > 0
                ? property.column() : field.getName();
    }

    /** INTEGER, REAL or TEXT for the field types stored; null for any other type. */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class
                || type == Float.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : null;
    }

    /** The stored fields: not static, not transient, of a type sqlType knows. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isSynthetic() || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static Field key(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals("id")
                    && (field.getType() == int.class || field.getType() == Integer.class)) {
                return field;
            }
        }
        return null;
    }

    /** Every stored field but the key. */
    private static ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        Field key = key(bean.getClass());
        try {
            for (Field field : fields(bean.getClass())) {
                if (field.equals(key)) {
                    continue;
                }
                Object value = field.get(bean);
                String column = column(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A bean from the cursor's current row; fields without a column or with null keep their default. */
    private static <T> T toBean(Class<T> clazz, Cursor cursor) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : fields(clazz)) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(bean, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, cursor.getFloat(index));
                } else {
                    field.set(bean, cursor.getString(index));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + clazz.getName(), e);
        }
    }
}
