package com.jalvirex.framework.support.network;

/**
 * 应答数据的来源：缓存或网络
 */
public enum DataResource {
    CACHE,
    /**
     * TKRequestBean starts with this value until a response is marked as cached.
     */
    NETWORK
}
