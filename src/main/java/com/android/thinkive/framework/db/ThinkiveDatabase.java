package com.android.thinkive.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 框架键值存储（SQLite 表 map_data）
 */
public class ThinkiveDatabase extends SQLiteOpenHelper {
    /**
     * One database per process; the helper holds the application context, so passing an activity
     * does not keep it alive.
     */
    private static final String DB_NAME = "jalvirex_framework.db";
    private static final String TABLE = "map_data";
    private static ThinkiveDatabase sInstance;

    private ThinkiveDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized ThinkiveDatabase getInstance(Context context) {
        if (sInstance == null) sInstance = new ThinkiveDatabase(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the primary key, so each key has at most one value.
        db.execSQL("CREATE TABLE " + TABLE + " (map_key TEXT PRIMARY KEY, map_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertMapData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("map_key", key);
        values.put("map_value", value);
        // An existing key is overwritten rather than failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getMapData(String key) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"map_value"}, "map_key = ?",
                new String[]{key}, null, null, null)) {
            // A missing key gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void deleteMapData(String key) {
        getWritableDatabase().delete(TABLE, "map_key = ?", new String[]{key});
    }

    public void deleteAllMapData() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
