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

    /** md5 of a file's bytes ("" when it can't be read). */
    public static String getMd5(java.io.File file) {
        return HashUtils.getFileMd5(file);
    }

    /** The password of the engine's own zip packages, made from the package's name. */
    public static String getZipPassword(String seed) {
        return HashUtils.md5(seed);
    }

    public static String readText(java.io.File file) {
        return kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(String path) {
        return kotlin.io.FilesKt.deleteRecursively(new java.io.File(path));
    }

    public static void copyFile(String from, String to) throws java.io.IOException {
        java.io.File target = new java.io.File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        java.nio.file.Files.copy(new java.io.File(from).toPath(), target.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
