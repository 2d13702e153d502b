package com.syvonix.lib.applet.display;

import java.io.File;

/**
 * File helpers for bitmaps written to disk.
 */
public final class BitmapUtils3 {
    private BitmapUtils3() {
    }

    /**
     * Makes the directory and its parents if they are missing; true when it exists afterwards.
     */
    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The files under dir (at any depth) that the filter accepts. */
    public static java.util.List<File> filterFiles(File dir, java.io.FileFilter filter) {
        java.util.List<File> result = new java.util.ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(filterFiles(child, filter));
                } else if (filter.accept(child)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /** Deletes the files (a null list deletes nothing). */
    public static void deleteFiles(java.util.List<File> files) {
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
