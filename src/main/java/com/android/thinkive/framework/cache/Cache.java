package com.android.thinkive.framework.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求结果的内存缓存，ttl 为过期时刻（毫秒）
 */
public class Cache {
    public static class Entry {
        public byte[] data;
        public long ttl;

        public boolean isExpired() {
            // ttl is an absolute time, e.g. now + 60000 expires one minute later.
            return ttl < System.currentTimeMillis();
        }
    }

    private final ConcurrentHashMap<String, Entry> mEntries = new ConcurrentHashMap<>();

    public void put(String key, Entry entry) {
        // Null keys or entries are ignored.
        if (key != null && entry != null) mEntries.put(key, entry);
    }

    /** 过期的条目被移除，返回 null */
    public Entry get(String key) {
        Entry e = key == null ? null : mEntries.get(key);
        if (e != null && e.isExpired()) {
            mEntries.remove(key);
            return null;
        }
        return e;
    }

    public void clear() {
        mEntries.clear();
    }
}
