package com.danikula.videocache.disk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the cache folder within limits: a touched file becomes the newest, and the oldest files
 * that a subclass's accept() refuses are deleted.
 */
public abstract class DiskUsage {

    /**
     * Return true to keep file and stop trimming; totals cover every file still in the folder.
     */
    protected abstract boolean accept(File file, long totalSize, int totalCount);

    /**
     * synchronized so two touches on one instance never trim at the same time.
     */
    public synchronized void touch(File file) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        File directory = file.getParentFile();
        if (directory != null) {
            trim(directory);
        }
    }

    private void trim(File directory) {
        File[] listed = directory.listFiles();
        if (listed == null) {
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(listed));
        // Oldest first by lastModified.
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int totalCount = files.size();
        for (File f : files) {
            // The first accepted file stops the loop; newer files are never checked.
            if (accept(f, totalSize, totalCount)) {
                break;
            }
            long length = f.length();
            // Totals shrink only when the delete succeeds.
            if (f.delete()) {
                totalSize -= length;
                totalCount--;
            }
        }
    }
}
