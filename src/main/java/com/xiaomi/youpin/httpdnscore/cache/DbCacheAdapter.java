package com.xiaomi.youpin.httpdnscore.cache;

import android.content.Context;

import java.util.List;

/**
 * Adapts the CacheStore contract onto DbHelper, passing keys straight through.
 */
class DbCacheAdapter implements CacheStore {
    private final DbHelper db;
    DbCacheAdapter(Context context) {
        this.db = new DbHelper(context);
    }
    @Override
    public CacheRecord find(String cache_key, String host) {
        return db.find(cache_key, host);
    }

    @Override
    public void add(CacheRecord record) {
        db.add(record);
    }

    @Override
    public List<CacheRecord> findAll() {
        return db.findAll();
    }

    @Override
    public void remove(CacheRecord record) {
        // Deletion is keyed by the record's cache key and host, as lookups are, not its row id.
        db.remove(record.cacheKey, record.host);
    }
}
