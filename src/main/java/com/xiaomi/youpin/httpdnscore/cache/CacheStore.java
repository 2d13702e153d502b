/*
 * Storage contract for cached host records: look up by sp value and host, add, list all, and
 * remove.
 */
package com.xiaomi.youpin.httpdnscore.cache;

import java.util.List;

interface CacheStore {
    CacheRecord find(String sp, String host);
    void add(CacheRecord record);
    List<CacheRecord> findAll();
    void remove(CacheRecord record);
}
