/*
 * Stores string values in a local SQLite table, where each row is found by the pair (type, key)
 * and carries a timestamp of its last write. Every call opens a fresh DatabaseHelper connection
 * and closes it before returning. setProperty checks hasProperty first, then updates matching rows
 * or inserts a new one. Most errors are printed or swallowed rather than thrown, so getProperty
 * reports both a missing value and a failed read as null.
 */
package com.norvarel.qu.open.single.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 属性值key value存储工具类
 */
public class PropertyUtil {

    private static final String TABLE_NAME = "property";

    /**
     * The table has no unique constraint on (type, key), so only the existence check in
     * setProperty keeps each pair to one row.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "qruntime_property.db";

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS property (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL," +
                    "key TEXT NOT NULL,property TEXT, timestamp INTEGER);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public static void setProperty(Context context, String type, String key, String value) {
        Log.d("PropertyUtil",
                String.format("setProperty type：%s key：%s value: %s", type, key, value));
        // Every row matching the pair gets the new value and the current time in milliseconds.
        if (hasProperty(context, type, key)) {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(F_PROPERTY, value);
                contentValues.put(F_TIMESTAMP, System.currentTimeMillis());
                // The placeholders bind in order, so the arguments are key then type.
                db.update(TABLE_NAME, contentValues, F_KEY + " = ? and " + F_TYPE + " = ?",
                        new String[]{key, type});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        } else {
            // Here a failure to open the database is swallowed, whereas in the update branch the
            // open happens outside any try.
            try {
                SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(F_TYPE, type);
                    contentValues.put(F_KEY, key);
                    contentValues.put(F_PROPERTY, value);
                    contentValues.put(F_TIMESTAMP, System.currentTimeMillis());
                    db.insert(TABLE_NAME, null, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }

    public static String getProperty(Context context, String type, String key) {
        String value = null;
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            Cursor cursor = db.query(false, TABLE_NAME, null,
                    F_KEY + " = ? and " + F_TYPE + " = ?",
                    new String[]{key, type}, null, null, null, null);
            try {
                // Only the first row the cursor yields is read, so if duplicates exist, one of
                // them is returned.
                if (cursor.moveToNext()) {
                    try {
                        // If the column is missing, getColumnIndex returns -1, getString throws
                        // and the value stays null.
                        value = cursor.getString(cursor.getColumnIndex(F_PROPERTY));
                    } catch (Exception e) {
                        value = null;
                    }
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception ignore) {

        }
        Log.e("PropertyUtil",
                String.format("getProperty type：%s key：%s value: %s", type, key, value));
        // null when no row matches or the query fails.
        return value;
    }

    public static void deleteProperty(Context context, String type, String key) {
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            try {
                // Removes every row with this type and key.
                db.delete(TABLE_NAME, F_KEY + " = ? and " + F_TYPE + " = ?", new String[]{key, type});
            } finally {
                db.close();
            }
        } catch (Exception ignore) {

        }
    }

    public static void deleteAll(Context context, String type) {
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            try {
                // Removes every row of the given type, whatever its key.
                db.delete(TABLE_NAME, F_TYPE + " = ?", new String[]{type});
            } finally {
                db.close();
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Passed to the helper; raising it would call onUpgrade, which changes nothing.
     */
    private static final int DB_VERSION = 1;

    private static final String F_TYPE = "type";

    private static final String F_KEY = "key";

    private static final String F_PROPERTY = "property";

    private static final String F_TIMESTAMP = "timestamp";

    /**
     * Counts the matching rows. A failed query returns false, so setProperty then tries an insert.
     */
    private static boolean hasProperty(Context context, String type, String key) {
        int rowCount = 0;
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            Cursor cursor = db.query(false, TABLE_NAME, null,
                    F_KEY + " = ? and " + F_TYPE + " = ?", new String[]{key, type}, null, null,
                    null, null);
            try {
                rowCount = cursor.getCount();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception ignore) {

        }
        return rowCount > 0;
    }
}
