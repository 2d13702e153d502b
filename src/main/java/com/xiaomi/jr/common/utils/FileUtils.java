package com.xiaomi.jr.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;

/**
 * File helpers of the app.
 */
public class FileUtils {

    public static void closeQuietly(Closeable closeable) {
        Utils.closeSafely(closeable);
    }

    /**
     * The path of a file in the app's files directory.
     */
    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /**
     * The path of a directory in the app's files directory.
     */
    public static String getDirPath(Context context, String dir) {
        return new File(context.getFilesDir(), dir).getAbsolutePath();
    }

    public static boolean ensureParentDir(String path) {
        File parent = new File(path).getParentFile();
        // Also true when the path has no parent directory.
        return parent == null || parent.exists() || parent.mkdirs();
    }

    public static boolean deleteIfExists(File file) {
        // False for null or a missing file as well as for a failed delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Deletes a file or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for plain files, so only directories recurse; children go first
        // because a non-empty directory can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A child that failed to delete leaves this delete false too.
        return file.delete();
    }

    /**
     * Deletes what a directory holds, except the paths (canonical) in excluded and the
     * directories above them.
     */
    public static void deleteExcept(File dir, Set<String> excluded) throws IOException {
        File[] children = dir.listFiles();
        // Null for a plain file or an unreadable directory, leaving nothing to do.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Canonical paths resolve links and relative parts, so entries in excluded must be
            // canonical too.
            String path = child.getCanonicalPath();
            if (excluded != null && excluded.contains(path)) {
                continue;
            }
            boolean holdsExcluded = false;
            if (excluded != null) {
                for (String e : excluded) {
                    // The added separator keeps /a/bc from counting as inside /a/b.
                    if (e.startsWith(path + File.separator)) {
                        holdsExcluded = true;
                        break;
                    }
                }
            }
            // A directory holding an excluded path is kept and cleared around it: excluding /d/x/y
            // deletes /d/z and /d/x/w but keeps /d/x.
            if (holdsExcluded) {
                deleteExcept(child, excluded);
            } else {
                deleteFile(child);
            }
        }
    }

    public static boolean copy(String source, String target) {
        return copyFile(source, target);
    }

    public static boolean copyFile(String source, String target) {
        File targetFile = new File(target);
        ensureParentDir(target);
        // An existing target is overwritten; a failed read leaves a partial target and returns
        // false.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end and never 0 with a non-empty buffer, so this ends only at
            // the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads to the end but doesn't close the stream; the caller owns it.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Null on a read error; the stream is left open.
     */
    public static byte[] readBytes(InputStream in) {
        try {
            return toByteArray(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return toByteArray(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readString(String path) {
        byte[] bytes = readBytes(path);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    public static String readFile(String path) {
        return readString(path);
    }

    /**
     * Reads an asset as text; null when it is missing.
     */
    public static String readText(Context context, String assetName) {
        // A missing or unreadable asset gives null; the text is decoded as UTF-8.
        try (InputStream in = context.getAssets().open(assetName)) {
            return new String(toByteArray(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        File file = new File(path);
        ensureParentDir(path);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(String path, String text) {
        // A null text throws NullPointerException, unlike the read helpers, which return null.
        return writeBytes(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean writeFile(String path, String text) {
        return writeString(path, text);
    }

    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return HashUtils.toHex(digest.digest());
        } catch (Exception e) {
            // Any failure, a missing file included, gives null.
            return null;
        }
    }
}
