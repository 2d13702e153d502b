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
}
