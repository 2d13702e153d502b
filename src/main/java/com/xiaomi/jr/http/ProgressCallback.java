/*
 * Callback reporting transfer progress as done out of total, plus a finish flag.
 */
package com.xiaomi.jr.http;

/**
 * 进度变化的回调
 *
 */
public interface ProgressCallback {
    void onProgress(long done, long total, boolean finish);
}
