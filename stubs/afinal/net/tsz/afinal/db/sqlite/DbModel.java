// Stand-in for afinal's DbModel: one result row of a raw SQL query, read by column name.
package net.tsz.afinal.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DbModel {

    private final Map<String, String> values = new HashMap<String, String>();

    /** Copies the cursor's current row as text, as SQLite gives it (null for NULL). */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String getString(String column) {
        return values.get(column);
    }

    /** 0 for a missing or null value; the app reads only the INTEGER column alive this way. */
    public int getInt(String column) {
        String value = values.get(column);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
