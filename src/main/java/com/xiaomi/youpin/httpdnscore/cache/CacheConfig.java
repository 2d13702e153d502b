/*
 * Holds the cache package's log tag and a compile-time debug switch, currently off.
 */
package com.xiaomi.youpin.httpdnscore.cache;

public class CacheConfig {
    public static final String TAG = "DBCache";
    public static final boolean DEBUG = false;
}
