package com.xiaomi.youpin.httpdnscore.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The DNS cache database (tables of {@link DbConfig}).
 */
class DbHelper extends SQLiteOpenHelper {
    DbHelper(Context context) {
        super(context, DbConfig.DB_NAME, null, DbConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbConfig.HostTable.CREATE_SQL);
        db.execSQL(DbConfig.IpTable.CREATE_SQL);
        db.execSQL(DbConfig.Ipv6Table.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized CacheRecord find(String cacheKey, String host) {
        List<CacheRecord> records = query(DbConfig.HostTable.COLUMN_CACHE_KEY + "=? AND "
                + DbConfig.HostTable.COLUMN_HOST + "=?", new String[]{cacheKey, host});
        return records.isEmpty() ? null : records.get(0);
    }

    synchronized List<CacheRecord> findAll() {
        return query(null, null);
    }

    synchronized void add(CacheRecord record) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            removeRows(db, record.cacheKey, record.host);
            ContentValues values = new ContentValues();
            values.put(DbConfig.HostTable.COLUMN_HOST, record.host);
            values.put(DbConfig.HostTable.COLUMN_SP, record.sp);
            values.put(DbConfig.HostTable.COLUMN_TIME, record.time);
            values.put(DbConfig.HostTable.COLUMN_EXTRA, record.extra);
            values.put(DbConfig.HostTable.COLUMN_CACHE_KEY, record.cacheKey);
            record.id = db.insert(DbConfig.HostTable.TABLE_NAME, null, values);
            insertIps(db, DbConfig.IpTable.TABLE_NAME, record.id, record.ips);
            insertIps(db, DbConfig.Ipv6Table.TABLE_NAME, record.id, record.ipv6);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    synchronized void remove(String cacheKey, String host) {
        removeRows(getWritableDatabase(), cacheKey, host);
    }

    private void removeRows(SQLiteDatabase db, String cacheKey, String host) {
        String where = DbConfig.HostTable.COLUMN_CACHE_KEY + "=? AND " + DbConfig.HostTable.COLUMN_HOST + "=?";
        String[] args = {String.valueOf(cacheKey), String.valueOf(host)};
        try (Cursor cursor = db.query(DbConfig.HostTable.TABLE_NAME, new String[]{DbConfig.HostTable.COLUMN_ID},
                where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                String[] id = {String.valueOf(cursor.getLong(0))};
                db.delete(DbConfig.IpTable.TABLE_NAME, DbConfig.IpTable.COLUMN_HOST_ID + "=?", id);
                db.delete(DbConfig.Ipv6Table.TABLE_NAME, DbConfig.Ipv6Table.COLUMN_HOST_ID + "=?", id);
            }
        }
        db.delete(DbConfig.HostTable.TABLE_NAME, where, args);
    }

    private static void insertIps(SQLiteDatabase db, String table, long hostId, List<IpRecord> ips) {
        for (IpRecord ip : ips) {
            ContentValues values = new ContentValues();
            values.put(DbConfig.IpTable.COLUMN_HOST_ID, hostId);
            values.put(DbConfig.IpTable.COLUMN_IP, ip.ip);
            values.put(DbConfig.IpTable.COLUMN_TTL, ip.ttl);
            ip.hostId = hostId;
            ip.recordId = db.insert(table, null, values);
        }
    }

    private List<CacheRecord> query(String where, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        List<CacheRecord> records = new ArrayList<>();
        try (Cursor cursor = db.query(DbConfig.HostTable.TABLE_NAME, null, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                CacheRecord record = new CacheRecord();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_ID));
                record.host = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_HOST));
                record.sp = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_SP));
                record.time = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_TIME));
                record.extra = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_EXTRA));
                record.cacheKey = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.HostTable.COLUMN_CACHE_KEY));
                record.ips = queryIps(db, DbConfig.IpTable.TABLE_NAME, record.id);
                record.ipv6 = queryIps(db, DbConfig.Ipv6Table.TABLE_NAME, record.id);
                records.add(record);
            }
        }
        return records;
    }

    private static List<IpRecord> queryIps(SQLiteDatabase db, String table, long hostId) {
        List<IpRecord> ips = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, DbConfig.IpTable.COLUMN_HOST_ID + "=?",
                new String[]{String.valueOf(hostId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                IpRecord ip = new IpRecord();
                ip.recordId = cursor.getLong(cursor.getColumnIndexOrThrow(DbConfig.IpTable.COLUMN_ID));
                ip.hostId = hostId;
                ip.ip = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.IpTable.COLUMN_IP));
                ip.ttl = cursor.getString(cursor.getColumnIndexOrThrow(DbConfig.IpTable.COLUMN_TTL));
                ips.add(ip);
            }
        }
        return ips;
    }
}
