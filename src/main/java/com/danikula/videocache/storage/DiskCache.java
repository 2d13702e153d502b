package com.danikula.videocache.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.danikula.videocache.SourceInfo;

/**
 * A Cache kept in a SQLite table (url, length, mime).
 */
public class DiskCache extends SQLiteOpenHelper implements Cache {
    private static final String TABLE = "SourceInfo";

    public DiskCache(Context context) {
        super(context.getApplicationContext(), "AndroidVideoCache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE,"
                + " mime TEXT, length INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void put(String url, SourceInfo file) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("length", file.length);
        values.put("mime", file.mime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public SourceInfo get(String url) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"length", "mime"}, "url=?",
                new String[]{url}, null, null, null)) {
            return cursor.moveToFirst() ? new SourceInfo(url, cursor.getLong(0), cursor.getString(1)) : null;
        }
    }

    @Override
    public void release() {
        close();
    }
}
