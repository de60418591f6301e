// Stand-in for afinal's FinalDb: a small working replacement over android.database.sqlite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps beans to tables: the table is @Table's name, a field's column is @Property's column or the
 * field's name, the field id is the key. The beans' fields are int, boolean (stored as 1 and 0) and
 * String, and none is static. A bean's table is created when missing. The file is opened for each
 * call and closed after it, so a database file replaced on disk between calls is simply read
 * afresh; calls are serialised on one lock.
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

    /** Inserts the bean and sets its id to the new row's id. */
    public void save(Object bean) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(bean.getClass());
            try {
                long rowId = db.insertOrThrow(table(bean.getClass()), null, toValues(bean));
                key(bean.getClass()).setInt(bean, (int) rowId);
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

    /** Executes the statement: the app passes only UPDATE statements here and wants no row back. */
    public void findDbModelBySQL(String sql) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(null);
            try {
                db.execSQL(sql);
            } finally {
                db.close();
            }
        }
    }

    /** The rows of a query. */
    public List<DbModel> findDbModelListBySQL(String sql) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(null);
            try {
                Cursor cursor = db.rawQuery(sql, null);
                try {
                    List<DbModel> rows = new ArrayList<DbModel>();
                    while (cursor.moveToNext()) {
                        rows.add(new DbModel(cursor));
                    }
                    return rows;
                } finally {
                    cursor.close();
                }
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
            sql.append(column(field)).append(' ').append(field.equals(key) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                    : field.getType() == String.class ? "TEXT" : "INTEGER");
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

    /** The stored fields: all the bean declares. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /** The field id, or null for a bean without one (Line, which is only read). */
    private static Field key(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals("id")) {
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
                if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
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
                if (type == int.class) {
                    field.setInt(bean, cursor.getInt(index));
                } else if (type == boolean.class) {
                    field.setBoolean(bean, cursor.getInt(index) != 0);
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
