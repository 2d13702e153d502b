package com.syvonix.lib.applet.utils;

/**
 * File helpers of the mini-program APIs.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The suffix of the last path segment with its dot (".png"), or null when it has none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot);
    }
}
