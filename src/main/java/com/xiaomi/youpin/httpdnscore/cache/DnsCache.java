package com.xiaomi.youpin.httpdnscore.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.youpin.httpdnscore.RuntimeStatus;

import java.util.ArrayList;
import java.util.List;

public class DnsCache {
    private static final String TAG = "DBCache";
    private static final boolean DEBUG = false;
    private static boolean writable = false;
    private static boolean readable = true;
    private static CacheStore store;

    /**
     * Must run before insert, lookup, remove or listing, which all dereference store.
     */
    public static void init(Context context) {
        store = new DbCacheAdapter(context);
    }

    /*
     * returns the readable flag.
     */
    public static boolean isReadable() {
        return readable;
    }

    /*
     * returns the writable flag; listing is only served while it is set.
     */
    public static boolean isWritable() {
        return writable;
    }

    public static List<CacheRecord> getAllRecords() {
        List<CacheRecord> records = new ArrayList<CacheRecord>();
        // Listing is gated on writable, not readable, so with the default flags this returns an
        // empty list.
        if (writable) {
            records.addAll(store.findAll());
        }
        return records;
    }
    /*
     * setFlags. to control service behaviours
     */
    public static void setFlags(boolean writeable, boolean readable) {
        writable = writeable;
        DnsCache.readable = readable;
    }

    /*
     * insert or update data into the storage
     */
    public static void insert(CacheRecord record) {
        // Null records are ignored rather than passed to the store.
        if (null == record) {
            return;
        }
        store.add(record);
    }
    /*
     * lookup data from the storage
     */
    public static CacheRecord lookup(String host) {
        // Lookups also require readable and a non-empty host; otherwise null, same as a miss.
        if (readable && !TextUtils.isEmpty(host)) {
            // Uses the current cache key, so records stored under a different key are not found.
            return store.find(RuntimeStatus.getCacheKey(), host);
        }
        return null;
    }
    /**
     * remove a record from the storage
     */
    public static void remove(CacheRecord record) {
        if (null == record) {
            return;
        }
        store.remove(record);
    }
    /*
     * returns the current cache key
     */
    public static String getCacheKey() {
        return RuntimeStatus.getCacheKey();
    }
}
