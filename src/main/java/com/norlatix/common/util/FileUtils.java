/*
 * Groups static file helpers for deleting, renaming, sizing and copying files and directory trees,
 * writing strings or streams to a path, and splitting names at the last dot. Zip archives are
 * built by zipFile through the recursive addFileToZip, or flat by zipDirectory. unzipFile and
 * unzipAssets both feed their stream to unzipEntries, which checks each entry's canonical path
 * against the target directory before writing it through copyStreamToFile. The boolean methods
 * report failure by returning false, while the save and write methods rethrow a generic
 * IOException. closeQuietly is the common cleanup step in their finally blocks.
 */
package com.norlatix.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The extension separator character.
     * 
     */
    private static final int EXTENSION_SEPARATOR = '.';

    /**
     * delete file
     * 
     * @return is deleted successfully
     */
    public static boolean deleteFile(String fileName) {
        boolean result = false;
        // The result is true only when the path is non-empty, exists, and deleteFileOrDirectory
        // removes it; a missing path gives false.
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                result = deleteFileOrDirectory(file);
            }
        }
        return result;
    }

    public static boolean renameFile(String fileName, String newName) {
        boolean result = false;
        // Empty names or a missing source give false; otherwise the outcome is whatever
        // File.renameTo reports.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(newName)) {
            File file = new File(fileName);
            if (file.exists()) {
                result = file.renameTo(new File(newName));
            }
        }
        return result;
    }

    public static void saveString(String content, String failPath) throws IOException {
        // Both arguments must be non-empty, or IllegalStateException is thrown before any file is
        // touched.
        if (TextUtils.isEmpty(failPath)) {
            throw new IllegalStateException("failPath is empty");
        }
        if (TextUtils.isEmpty(content)) {
            throw new IllegalStateException("content is empty");
        }
        File file = new File(failPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        System.out.println("storefile's path:" + file.toString());
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            in = new BufferedInputStream(new ByteArrayInputStream(content.getBytes()));
            int len;
            byte bs[] = new byte[1024];
            while ((len = in.read(bs)) != -1) {
                out.write(bs, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The original exception is replaced by a message-only IOException, so callers see no
            // cause.
            throw new IOException("save file failed!");
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * unzip compressed file; if descDir already exists nothing is extracted
     * and true is returned
     * 
     * @return unzip successfully?
     */
    public static boolean unzipFile(String zipFileName, String descDir) {
        boolean result = false;
        if (!TextUtils.isEmpty(zipFileName) && !TextUtils.isEmpty(descDir)) {
            ZipInputStream in = null;
            try {
                File pathFile = new File(descDir);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                    try {
                        in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));
                        unzipEntries(pathFile, in);
                    } catch (IOException e) {
                        // Removes the partly filled directory so a later call does not find it
                        // existing and skip extraction; the rethrow is caught below and turns into
                        // a false result.
                        deleteFileOrDirectory(pathFile);
                        throw e;
                    }
                }
                // A path-escaping entry throws an IOException and leaves result false, and the
                // target directory created here is removed with anything extracted before it.
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * compress a file
     */
    public static boolean zipFile(String sourceName, String zipFileName) {
        boolean result = false;
        File file = new File(sourceName);
        if (file.exists()) {
            ZipOutputStream zipStream = null;
            try {
                zipStream = new ZipOutputStream(new FileOutputStream(zipFileName));
                // Entry names are relative to the source's parent: zipping /data/logs yields
                // entries like logs/a.txt, and the single file /data/a.txt yields the entry a.txt.
                addFileToZip(file.getParent() + File.separator, file.getName(), zipStream);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(zipStream);
            }
        }
        return result;
    }

    /**
     * Compress all files in a directory into a zip file
     */
    public static boolean zipDirectory(String dirName, String zipFileName) {
        boolean result = false;
        File dirFile = new File(dirName);
        if (dirFile.exists() && dirFile.isDirectory()) {
            // Only direct children are listed, and each becomes a top-level entry under its bare
            // name, so the archive carries no directory prefix.
            String[] fileList = dirFile.list();
            // An empty directory gives false, and no zip file is created.
            if (fileList.length <= 0) {
                return false;
            }
            ZipOutputStream zipStream = null;
            BufferedInputStream fileInputStream = null;
            int bufferLength = 2048;
            byte data[] = new byte[bufferLength];
            try {
                zipStream = new ZipOutputStream(new FileOutputStream(zipFileName));
                for (String fileName : fileList) {
                    ZipEntry zipEntry = new ZipEntry(fileName);
                    zipStream.putNextEntry(zipEntry);
                    File file = new File(dirFile, fileName);
                    fileInputStream = new BufferedInputStream(new FileInputStream(file));
                    int readBytes = 0;
                    while ((readBytes = fileInputStream.read(data)) != -1) {
                        zipStream.write(data, 0, readBytes);
                    }
                    zipStream.flush();
                    // Each input is closed inside the loop; the finally close covers only the
                    // stream that was open when an exception occurred.
                    fileInputStream.close();
                    zipStream.closeEntry();
                }
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(fileInputStream);
                FileUtils.closeQuietly(zipStream);
            }
        }
        return result;
    }

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so only that entry is
     * copied. The zip stream stays open for the next getNextEntry call, and only the output file
     * is closed here.
     */
    private static void copyStreamToFile(File outputFile, ZipInputStream inputStream)
            throws IOException {
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            byte buf[] = new byte[4096];
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Unzip all files in zip to dirfile.
     */
    private static void unzipEntries(File dirFile, ZipInputStream inputStream) throws IOException {
        ZipEntry entry;
        String fullPath;
        File entryFile;
        // Canonical form resolves '..' and symlinks, so both sides of the later comparison are
        // normalized the same way.
        String dirPath = dirFile.getCanonicalPath();
        while ((entry = inputStream.getNextEntry()) != null) {
            fullPath = dirFile.getPath() + File.separator + entry.getName();
            entryFile = new File(fullPath);
            // reject entries that would be written outside of the target directory
            String entryPath = entryFile.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/out2 from passing as inside
            // /data/out. For example, with target /data/out the entry ../x resolves to /data/x and
            // is rejected.
            if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
                throw new IOException("zip entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                // A file entry is opened with FileOutputStream directly, so its parent folder must
                // already exist, for instance from an earlier directory entry.
                copyStreamToFile(entryFile, inputStream);
            }
        }
    }

    public static boolean deleteDirectory(String dictoryName, boolean deleteSelf) {
        File file = new File(dictoryName);
        return deleteDirectory(file, deleteSelf);
    }

    /**
     * Removes children depth-first and stops at the first child that cannot be deleted, leaving
     * the rest in place and returning false. A null listFiles result, from an I/O or permission
     * error, also gives false. The directory itself is removed only when deleteSelf is set, and
     * the result of that delete does not change the returned true.
     */
    public static boolean deleteDirectory(File file, boolean deleteSelf) {
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }

        for (File childFile : files) {
            if (childFile.isDirectory()) {
                //delete child directory
                if (!deleteDirectory(childFile, true)) {
                    return false;
                }
            } else {
                // delete files
                if (!childFile.delete()) {
                    return false;
                }
            }
        }

        // delete directory self
        if (deleteSelf) {
            file.delete();
        }

        return true;
    }

    public static boolean deleteFileOrDirectory(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                return deleteDirectory(file, true);
            }
        }

        // Anything that does not exist or is neither a regular file nor a directory gives false.
        return false;
    }

    /**
     * Adds an entry's own length to the recursive sizes of its children, so a directory holding
     * files of 10 and 20 bytes reports 30 plus File.length of the directory itself. A null or
     * missing file counts as 0.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }

        long size = file.length();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += getFileSize(f);
                }
            }
        }

        return size;
    }

    /*
     * Like saveString, but writes the content in the given encoding
     */
    public static void saveFile(String content, String failPath, String encoding)
            throws IOException {
        Log.v(TAG, "saveFile, encoding:" + encoding + ", filePath:" + failPath);

        if (TextUtils.isEmpty(failPath)) {
            throw new IllegalStateException("failPath is empty");
        }
        if (TextUtils.isEmpty(content)) {
            throw new IllegalStateException("content is empty");
        }
        File file = new File(failPath);
        if (!file.exists()) {
            file.createNewFile();
        }

        OutputStreamWriter osWriter = null;
        try {
            // An unknown encoding name raises UnsupportedEncodingException, which is an
            // IOException, and it is reported as the same generic failure as a write error.
            osWriter = new OutputStreamWriter(new FileOutputStream(file), encoding);
            osWriter.write(content);
            osWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("save file failed!");
        } finally {
            FileUtils.closeQuietly(osWriter);
        }
    }

    /**
     * Get file extension.
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        int index = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        // The dot stays in the result: "a.tar.gz" gives ".gz" and ".bashrc" gives ".bashrc", while
        // "noext" and "file." (dot as last character) give null.
        if (index == -1 || index >= fileName.length() - 1) {
            return null;
        }

        return fileName.substring(index);
    }

    /**
     * Get file name without extension.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        int index = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        // "a.tar.gz" gives "a.tar" and ".bashrc" gives the empty string. Names with no dot or with
        // a trailing dot give null rather than the name itself.
        if (index == -1 || index >= fileName.length() - 1) {
            return null;
        }

        return fileName.substring(0, index);
    }

    /**
     * 写输入流到文件
     */
    public static void writeStreamToFile(String failPath, InputStream inputStream)
            throws IOException {
        File file = new File(failPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        System.out.println("storefile's path:" + file.toString());
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            in = new BufferedInputStream(inputStream);
            int len;
            byte bs[] = new byte[1024];
            while ((len = in.read(bs)) != -1) {
                out.write(bs, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("save file failed!");
        } finally {
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * @param path
     *            Parent directory prefix, ending with a separator
     * @param fileName
     *            Name of the file or directory under path, used as the zip entry name
     * @throws IOException
     */
    public static void addFileToZip(String path, String fileName, ZipOutputStream zipOutputSteam)
            throws IOException {
        if (zipOutputSteam == null)
            return;
        File rootFile = new File(path + fileName);
        // Directories recurse with the same path prefix and a longer fileName, so every entry name
        // stays relative to path.
        if (rootFile.isDirectory() == true) {
            String fileList[] = rootFile.list();
            // An empty directory is stored as its own entry ending in a separator, so unzipEntries
            // recreates it as a folder. Non-empty directories get no entry of their own, only
            // their contents do.
            if (fileList.length <= 0) {
                zipOutputSteam.putNextEntry(new ZipEntry(fileName + File.separator));
                zipOutputSteam.closeEntry();
            }
            for (String file : fileList) {
                addFileToZip(path, fileName + File.separator + file, zipOutputSteam);
            }

        } else {
            zipOutputSteam.putNextEntry(new ZipEntry(fileName));
            // The FileInputStream is opened before the try, so only read and write failures reach
            // the finally that closes it.
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(rootFile));
            byte data[] = new byte[2048];
            int count = 0;
            try {
                while ((count = inputStream.read(data)) != -1) {
                    zipOutputSteam.write(data, 0, count);
                }
                zipOutputSteam.flush();
                zipOutputSteam.closeEntry();
            } finally {
                FileUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * unzip compressed file from asset; if descDir already exists nothing is
     * extracted and true is returned
     * 
     * @return unzip successfully?
     */
    public static boolean unzipAssets(Context context, String zipFileName, String descDir) {
        boolean result = false;
        // Follows the same flow as unzipFile, reading the archive from the app's assets through
        // AssetManager.open instead of the file system.
        if (context != null && !TextUtils.isEmpty(zipFileName) && !TextUtils.isEmpty(descDir)) {
            ZipInputStream in = null;
            try {
                File pathFile = new File(descDir);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                    try {
                        in = new ZipInputStream(new BufferedInputStream(context.getAssets().open(
                                zipFileName)));
                        unzipEntries(pathFile, in);
                    } catch (IOException e) {
                        deleteFileOrDirectory(pathFile);
                        throw e;
                    }
                }
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * Null is ignored and a close failure is only printed, so cleanup in finally blocks never
     * masks the original exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public static boolean copyFile(String pathFrom, String pathTo) {
        File fFrom = new File(pathFrom);
        File fTo = new File(pathTo);
        return copyFile(fFrom, fTo);
    }

    /**
     * Any IOException, including a missing source, yields false instead of propagating. The source
     * stream is closed even when copyStream fails.
     */
    public static boolean copyFile(File fileFrom, File fileTo) {
        boolean bRet = false;
        try {
            InputStream frin = new FileInputStream(fileFrom);
            try {
                bRet = FileUtils.copyStream(frin, fileTo);
            } finally {
                frin.close();
            }
        } catch (IOException e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * An existing target is deleted first, and one that cannot be deleted gives false. After the
     * copy the data is flushed and synced through getFD().sync() before true is returned; a sync
     * failure is ignored and does not change the result. The input stream is left open for the
     * caller.
     */
    public static boolean copyStream(InputStream input, File file) {
        int bytesRead;
        try {
            if (file.exists()) {
                if (!file.delete()) {
                    return false;
                }
            }

            FileOutputStream fos = new FileOutputStream(file);
            final byte[] buffer = new byte[4096];
            try {
                // read returns -1 only at end of stream, so a 0-byte read writes nothing and the
                // loop continues.
                while ((bytesRead = input.read(buffer)) >= 0) {
                    fos.write(buffer, 0, bytesRead);
                }
            } finally {
                fos.flush();
                try {
                    fos.getFD().sync();
                } catch (IOException e) {
                }
                fos.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The extension must include the dot. A file named report.PDF matches ".pdf" but not "pdf",
     * because getFileExtension returns ".PDF" and compareToIgnoreCase ignores only case.
     * Directories and missing files give false.
     */
    public static boolean isFileWithExtension(File file, String extension) {
        if (file == null || !file.exists()) {
            return false;
        }

        if (TextUtils.isEmpty(extension)) {
            return false;
        }

        if (file.isFile()) {
            String fileExt = FileUtils.getFileExtension(file.getName());
            if (fileExt != null && fileExt.compareToIgnoreCase(extension) == 0) {
                return true;
            }
        }

        return false;
    }
}
