/*
 * Names the SQLite database, its schema version and three tables: one row per cached host, plus
 * IPv4 and IPv6 address rows that point back to a host row through host_id.
 */
package com.xiaomi.youpin.httpdnscore.cache;

/**
 * DB configuration class.
 */
final class DbConfig {
    /** the name of DB. */
    final static String DB_NAME = "aliclound_httpdns.db";
    /** the version of DB. */
    final static int DB_VERSION = 1;

    /**
     * One row per resolved host, scoped by its sp and cache key; time and extra are kept as text,
     * not numbers.
     */
    static class HostTable {
        final static String TABLE_NAME = "host";
        final static String COLUMN_ID = "id";
        final static String COLUMN_HOST = "host";
        final static String COLUMN_SP = "sp";
        final static String COLUMN_TIME = "time";
        final static String COLUMN_EXTRA = "extra";
        final static String COLUMN_CACHE_KEY = "cache_key";
        /**
         * id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it; no unique
         * constraint covers host, sp or cache_key, so the schema itself does not reject duplicate
         * hosts.
         */
        static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_HOST + " TEXT," +
                COLUMN_SP + " TEXT," +
                COLUMN_TIME + " TEXT," +
                COLUMN_EXTRA + " TEXT," +
                COLUMN_CACHE_KEY + " TEXT);";
    }
    static class IpTable {
        final static String TABLE_NAME = "ip";
        final static String COLUMN_ID = "id";
        /**
         * Holds the host table's id; no foreign key is declared, so deleting a host row does not
         * by itself delete its address rows.
         */
        final static String COLUMN_HOST_ID = "host_id";
        final static String COLUMN_IP = "ip";
        final static String COLUMN_TTL = "ttl";
        static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_HOST_ID + " INTEGER," +
                COLUMN_IP + " TEXT," +
                COLUMN_TTL + " TEXT);";
    }

    /**
     * Same layout as IpTable, kept in a separate table so IPv6 addresses are stored apart from
     * IPv4 ones.
     */
    static class Ipv6Table {
        final static String TABLE_NAME = "ipv6";
        final static String COLUMN_ID = "id";
        final static String COLUMN_HOST_ID = "host_id";
        final static String COLUMN_IP = "ip";
        final static String COLUMN_TTL = "ttl";
        static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_HOST_ID + " INTEGER," +
                COLUMN_IP + " TEXT," +
                COLUMN_TTL + " TEXT);";
    }
}
