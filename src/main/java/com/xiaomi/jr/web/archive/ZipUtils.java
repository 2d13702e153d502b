package com.xiaomi.jr.web.archive;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the direct children of sourceDirPath, recursing into subdirectories, and returns false
     * on a null path, a missing directory or an unreadable listing.
     */
    public static boolean zipDirectory(String sourceDirPath, String destZipFile) {
        if (sourceDirPath != null) {
            File sourceDir = new File(sourceDirPath);
            if (sourceDir.exists()) {
                File[] files = sourceDir.listFiles();
                if (files != null) {
                    List<String> entries = new ArrayList<>();
                    for (File f : files) {
                        entries.add(f.getName());
                    }
                    // Entry names are relative to sourceDir, so the directory itself never appears
                    // as a path prefix inside the archive.
                    return zipEntries(entries, sourceDirPath, destZipFile, null);
                }
            }
        }
        return false;
    }

    private static boolean zipEntries(List<String> entries, String sourceDir, String destZipFile, String zipPrefixDir) {
        // Sorting here and in addFileToZip, together with the zeroed entry times, gives the same
        // bytes for the same tree on every run.
        Collections.sort(entries);
        try {
            // Resolving the canonical path once means every entry is read from one fixed base path
            // even if sourceDir is relative or a link.
            String canonicalSourcePath = new File(sourceDir).getCanonicalPath();
            ZipOutputStream zipOutputStream = null;
            try {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(destZipFile));
                zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
                for (String entry : entries) {
                    addFileToZip(entry, canonicalSourcePath, zipOutputStream, zipPrefixDir);
                }
                // A failure inside one file is caught in addFileToZip, so true can be returned for
                // an archive that lacks that file.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing here also writes the central directory; without it the archive cannot be
                // read.
                Utils.closeSafely(zipOutputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Directories produce no entry of their own, so an empty directory is left out of the archive.
     */
    private static void addFileToZip(String entryName, String sourceDir, ZipOutputStream zipOutputStream, String zipPrefixDir) {
        String fileName = sourceDir + File.separator + entryName;
        File file = new File(fileName);
        if (file.isDirectory()) {
            String[] flist = file.list();
            if (null != flist) {
                Arrays.sort(flist);
                for (String name : flist) {
                    addFileToZip(entryName + File.separator + name, sourceDir, zipOutputStream, zipPrefixDir);
                }
            }
        } else {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(fileName);
                byte[] content = new byte[1024];
                String zipEntryName = entryName;
                if (zipPrefixDir != null) {
                    // With zipPrefixDir "web" and entryName "js/a.js", the entry becomes
                    // "web/js/a.js" using the platform separator.
                    zipEntryName = zipPrefixDir + File.separator + entryName;
                }
                ZipEntry zipEntry = new ZipEntry(zipEntryName);
                // A fixed timestamp keeps the output identical when file modification times
                // change.
                zipEntry.setTime(0);
                zipOutputStream.putNextEntry(zipEntry);
                int len;
                // Copies in 1024-byte chunks; the loop stops at the first read that returns zero
                // or end of stream.
                while ((len = inputStream.read(content)) > 0) {
                    zipOutputStream.write(content, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.closeSafely(inputStream);
            }
        }
    }

    // @param zipSource : source zip file of the unzip action.
    // @param destDir : The destination directory of the unzipped file, it does not rely on zipSource, it can be same as zipSource.parentFile.
    public static boolean unzip(final File zipSource, final File destDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipSource);
            // Only the parent is created here; destDir itself gets created through the mkdirs of
            // the first entry's parent.
            destDir.getParentFile().mkdirs();

            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String zipEntryName = zipEntry.getName();
                // Entries whose name contains ".." are skipped silently rather than failing the
                // whole archive.
                if (isUnsafePath(zipEntryName)) {
                    continue;
                }
                File destFile = new File(destDir, zipEntryName);
                File parentFile = destFile.getParentFile();
                // Parents are created before each entry because archives need not list directory
                // entries before their files.
                parentFile.mkdirs();
                if (zipEntry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    BufferedInputStream is = null;
                    BufferedOutputStream os = null;
                    try {
                        is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        int currentByte;
                        byte[] data = new byte[1024];
                        os = new BufferedOutputStream(new FileOutputStream(destFile), 1024);
                        while ((currentByte = is.read(data, 0, 1024)) != -1) {
                            os.write(data, 0, currentByte);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Utils.closeSafely(os);
                        Utils.closeSafely(is);
                    }
                }
                // A nested archive is expanded next to itself and then removed, and this recurses
                // to any depth of nesting.
                if (zipEntryName.endsWith(".zip")) {
                    // found a zip file, try to open
                    ZipUtils.unzip(destFile, parentFile);
                    // If delete failed, warning it out but continue.
                    if (!destFile.delete()) {
                        System.out.println("Could not delete zip");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private static boolean isUnsafePath(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty name is treated as safe; only a non-empty name containing ".." counts as
            // unsafe.
            return false;
        }
        return path.contains("..");
    }
}
