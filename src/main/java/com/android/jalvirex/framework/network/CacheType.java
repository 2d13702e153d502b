package com.android.jalvirex.framework.network;

/**
 * 请求缓存方式
 */
public enum CacheType {
    /** 不缓存 */
    NONE,
    /** 先取内存缓存，再请求更新 */
    MEMORYANDUPDATE,
    /** 先取磁盘缓存，再请求更新 */
    DISKANDUPDATE
}
