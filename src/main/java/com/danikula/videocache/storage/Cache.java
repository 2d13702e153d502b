package com.danikula.videocache.storage;

import com.danikula.videocache.SourceInfo;

/**
 * Interface for caching data by url
 */
public interface Cache {

    /**
     * 根据url存放一个缓存文件
     *
     * @param url  请求资源地址
     * @param file 缓存内容封装
     */
    void put(String url, SourceInfo file);

    /**
     * 根据url获取缓存内容
     *
     * @param url 请求资源地址
     * @return 缓存内容
     */
    SourceInfo get(String url);

    /**
     * 释放缓存
     */
    void release();
}
