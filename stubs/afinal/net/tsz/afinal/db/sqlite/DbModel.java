// Stand-in for afinal's DbModel: one result row of a raw SQL query, read by column name.
package net.tsz.afinal.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DbModel {

    private final Map<String, Object> values = new HashMap<String, Object>();

    /** Copies the cursor's current row. */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                value = null;
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                value = cursor.getLong(i);
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                value = cursor.getDouble(i);
                break;
            default:
                value = cursor.getString(i);
            }
            values.put(cursor.getColumnName(i), value);
        }
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    /** 0 for a missing, null or non-numeric value, as SQLite itself converts text. */
    public int getInt(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
