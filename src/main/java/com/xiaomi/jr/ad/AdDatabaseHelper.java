/*
 * Keeps ad items in a single SQLite table and returns those whose start/end window contains the
 * current time. One process-wide helper is created lazily from the application context. Writes go
 * through replaceAds (clear, then insert) and resetPriority. Reads go through getAvailableAds,
 * which turns each row back into an AdItem via readAd. Any change of schema version drops and
 * recreates the table, so cached rows are thrown away rather than migrated. getDatabase turns an
 * open failure into null, and each caller then does nothing: clearAds returns 0, saveAds and
 * resetPriority return, and getAvailableAds returns an empty list.
 */
package com.xiaomi.jr.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.ArrayList;
import java.util.List;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ad.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * discards every cached ad.
     */
    private static final int DB_VERSION = 6;

    private static final String TABLE_NAME = "ad";

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_URL = "url";

    private static final String COLUMN_IMAGE = "image";

    private static final String COLUMN_BTN_TEXT = "btn_text";

    private static final String COLUMN_BTN_IMAGE = "btn_image";

    private static final String COLUMN_START_TIME = "start_time";

    private static final String COLUMN_END_TIME = "end_time";

    private static final String COLUMN_DURATION = "duration";

    private static final String COLUMN_PRIOR = "prior";

    private static final String COLUMN_STAT = "stat";

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * helper.
     */
    private static volatile AdDatabaseHelper instance;

    private AdDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static AdDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDatabaseHelper.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold on to an
                    // Activity passed by a caller.
                    instance = new AdDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The lock only orders callers of replaceAds; direct calls to clearAds or saveAds do not take
     * it. The delete and the insert transaction are separate database operations.
     */
    public synchronized void replaceAds(final List<AdItem> items) {
        clearAds();
        saveAds(items);
    }

    public int clearAds() {
        Utils.ensureNotOnMainThread();
        SQLiteDatabase db = getDatabase(true);
        if (db != null) {
            // A null where-clause deletes every row; the return value is the number of rows
            // removed.
            return db.delete(TABLE_NAME, null, null);
        }
        return 0;
    }

    public void saveAds(final List<AdItem> adItems) {
        Utils.ensureNotOnMainThread();
        // Null or empty input writes nothing, so replaceAds with an empty list leaves the table
        // empty.
        if (adItems == null || adItems.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDatabase(true);
        if (db == null) {
            return;
        }
        // All inserts of one call share a single transaction and are committed together at
        // setTransactionSuccessful.
        db.beginTransaction();
        for (AdItem adItem : adItems) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, adItem.getId());
            values.put(COLUMN_URL, adItem.getUrl());
            values.put(COLUMN_IMAGE, adItem.getImage());
            values.put(COLUMN_BTN_TEXT, adItem.getBtnText());
            values.put(COLUMN_BTN_IMAGE, adItem.getBtnImage());
            values.put(COLUMN_START_TIME, adItem.getStartTime());
            values.put(COLUMN_END_TIME, adItem.getEndTime());
            values.put(COLUMN_DURATION, adItem.getDuration());
            // prior is stored as 1 or 0, and readAd treats only 1 as true.
            values.put(COLUMN_PRIOR, adItem.isPrior() ? 1 : 0);
            // The stat map is stored as one string and restored by SensorsTracker.deserialize in
            // readAd.
            values.put(COLUMN_STAT, SensorsTracker.serialize(adItem.getStat()));
            // SQLiteDatabase.insert reports a failed row as -1 instead of throwing. For example, a
            // second item with an id already inserted breaks the primary key, so only the first is
            // kept and the others still commit.
            db.insert(TABLE_NAME, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Unlike the other writers, this does not check the calling thread. A null or empty id does
     * nothing. A matching row gets prior 0, so pickRandomAd no longer favours it.
     */
    public void resetPriority(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            SQLiteDatabase db = getDatabase(true);
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PRIOR, 0);
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{adId});
            }
        }
    }

    /**
     * 获取所有有效广告数据
     */
    public List<AdItem> getAvailableAds() {
        Utils.ensureNotOnMainThread();
        List<AdItem> adItems = new ArrayList<AdItem>();
        SQLiteDatabase db = getDatabase(false);
        if (db != null) {
            // The time is formatted into the selection, and both bounds are inclusive. Example:
            // with currentTime 1000, a row with start_time 1000 and end_time 1000 is returned, but
            // a row with end_time 999 is not.
            long currentTime = System.currentTimeMillis();
            Cursor cursor = db.query(TABLE_NAME, null,
                    String.format("%s <= %d and %s >= %d", COLUMN_START_TIME,
                            currentTime, COLUMN_END_TIME, currentTime), null,
                    null, null, null);
            try {
                // An exception from readAd ends the loop, and the ads read before it are still
                // returned.
                while (cursor.moveToNext()) {
                    adItems.add(readAd(cursor));
                }
            } catch (Exception e) {
                MifiLog.e("getAvailablePopupAd throw exception", e);
            } finally {
                cursor.close();
            }
        }
        return adItems;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    private void createTable(SQLiteDatabase db) {
        // id, url and image are declared not null, so an item missing any of them fails its insert
        // in saveAds. "if not exists" lets this run over an existing table.
        db.execSQL(String.format("create table if not exists %s ("
                        + "%s string primary key not null, " + "%s string not null, "
                        + "%s string not null, %s string, %s string,"
                        + "%s integer, %s integer," + "%s integer, %s integer,"
                        + "%s string)", TABLE_NAME, COLUMN_ID, COLUMN_URL, COLUMN_IMAGE, COLUMN_BTN_TEXT,
                COLUMN_BTN_IMAGE, COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_DURATION, COLUMN_PRIOR, COLUMN_STAT));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The old and new versions are ignored; every upgrade drops the data and rebuilds the
        // current schema.
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_NAME);
        createTable(sqLiteDatabase);
    }

    private SQLiteDatabase getDatabase(boolean writable) {
        SQLiteDatabase db = null;
        try {
            if (writable) {
                db = getWritableDatabase();
            } else {
                db = getReadableDatabase();
            }
        } catch (SQLiteException e) {
            // The failure is only logged, at info level, and null is returned to the caller.
            MifiLog.i("getDataBase throw exception", e);
        }
        return db;
    }

    /**
     * Columns are looked up by name; getAvailableAds queries with a null column list, so every
     * column of the table is present.
     */
    private AdItem readAd(Cursor cursor) throws Exception {
        AdItem popupAd = new AdItem();
        popupAd.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        popupAd.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        popupAd.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
        popupAd.setBtnText(cursor.getString(cursor.getColumnIndex(COLUMN_BTN_TEXT)));
        popupAd.setBtnImage(cursor.getString(cursor.getColumnIndex(COLUMN_BTN_IMAGE)));
        popupAd.setStartTime(cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME)));
        popupAd.setEndTime(cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME)));
        popupAd.setDuration(cursor.getLong(cursor.getColumnIndex(COLUMN_DURATION)));
        popupAd.setPrior(cursor.getLong(cursor.getColumnIndex(COLUMN_PRIOR)) == 1);
        popupAd.setStat(SensorsTracker.deserialize(cursor.getString(cursor.getColumnIndex(COLUMN_STAT))));
        return popupAd;
    }
}
