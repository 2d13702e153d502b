/*
 * Caps the cache by number of files: accept approves a file only while totalCount is at most
 * maxCount, and sizes play no part.
 */
package com.danikula.videocache.disk;

import java.io.File;

/**
 * Implementation of {@link DiskUsage} that limits file count.
 *
 */
public class FileCountDiskUsage extends DiskUsage {

    private final int maxCount;

    public FileCountDiskUsage(int maxCount) {
        // Zero or negative would reject every file, so construction fails instead.
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalCount <= maxCount;
    }
}
