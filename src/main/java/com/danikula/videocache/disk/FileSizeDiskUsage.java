/*
 * Caps the cache by bytes: accept approves a file only while totalSize is at most maxSize, e.g.
 * 500 under a 400 limit is rejected.
 */
package com.danikula.videocache.disk;

import java.io.File;

/**
 * 基于文件空间总大小的磁盘使用策略
 * <p>
 * 通过限制缓存文件夹的总磁盘大小来控制或进行缓存文件清理操作
 *
 */
public class FileSizeDiskUsage extends DiskUsage {

    private final long maxSize;

    public FileSizeDiskUsage(long maxSize){
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalSize <= maxSize;
    }
}
