package com.xiaomi.jr.http;

/**
 * 数据加载进度的回调
 *
 */
public interface ProgressListener {
    /**
     * @param progress 当前的进度
     * @param total 总大小
     * @param done 是否完成
     */
    void onProgress(long progress, long total, boolean done);
}
