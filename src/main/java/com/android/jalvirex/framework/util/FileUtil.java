package com.android.jalvirex.framework.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class FileUtil {
    public static boolean deleteFile(File file) {
        // Returns false for null or missing files. Children are deleted first because File.delete
        // fails on a directory that is not empty.
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        // Failures on children are ignored; only the final delete decides the result.
        if (children != null) for (File c : children) deleteFile(c);
        return file.delete();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String getFileName(String path) {
        if (path == null) return null;
        int i = path.lastIndexOf('/');
        // Only '/' is a separator. "a/b.txt" gives "b.txt", and a trailing slash gives "".
        return i < 0 ? path : path.substring(i + 1);
    }

    public static byte[] readFileByteArray(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            // A missing or unreadable file gives null, not an empty array.
            return null;
        }
    }

    public static String readFileString(String path) {
        byte[] data = readFileByteArray(path);
        // Decoded with the platform default charset.
        return data == null ? null : new String(data);
    }

    public static boolean writeFileByteArray(String path, byte[] data) {
        File file = new File(path);
        // The result of mkdirs is not checked; a failure shows up as the IOException below.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] getByteBlock(byte[] data, int offset, int size) {
        // Clamped to the bytes left after offset. With 10 bytes, offset 8 and size 5 give 2, and
        // an offset equal to the length gives an empty block.
        int len = Math.max(0, Math.min(size, data.length - offset));
        byte[] block = new byte[len];
        System.arraycopy(data, offset, block, 0, len);
        return block;
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAssetFile(Context context, String assetName, String to) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return copy(in, new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyAssetsFolder(Context context, String assetDir, String toDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            // AssetManager.list returns an empty array for a plain file, so an empty listing is
            // copied as a single file. An empty asset directory fails to open and is skipped
            // without a log.
            if (names == null || names.length == 0) {
                copyAssetFile(context, assetDir, toDir);
                return;
            }
            new File(toDir).mkdirs();
            for (String name : names) {
                // Keeps the same relative name under toDir.
                copyAssetsFolder(context, assetDir + "/" + name, toDir + "/" + name);
            }
        } catch (IOException e) {
            Log.e("copyAssetsFolder:" + e.getMessage());
        }
    }

    public static void copyDirectoryToDirectory(File source, File toDir) throws IOException {
        // The copy lands at toDir/source.getName(), not directly in toDir.
        File target = new File(toDir, source.getName());
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) for (File c : children) copyDirectoryToDirectory(c, target);
        } else {
            try (InputStream in = new FileInputStream(source)) {
                copy(in, target);
            }
        }
    }

    /** 解压 zip，password 为空时按无密码解压 */
    public static boolean unZip(File zip, String toDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip);
        // The password is set only when the archive is encrypted and one is given.
        if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) zipFile.setPassword(password);
        zipFile.extractAll(toDir);
        // Always true on return; failures arrive as ZipException.
        return true;
    }

    public static boolean upZipFile(File zip, String toDir) throws ZipException {
        return unZip(zip, toDir, null);
    }

    public static String getTkHotFixDexDir(Context context) {
        File dir = new File(context.getFilesDir(), "tkhotfix");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTkExternalFilesDir() {
        Context context = JalvirexInitializer.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        // Falls back to the internal files directory when external storage is unavailable and
        // getExternalFilesDir returns null.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    private static boolean copy(InputStream in, File to) throws IOException {
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        // Only reached on success; errors propagate as IOException.
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
