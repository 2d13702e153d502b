/*
 * Copies a file into the app's "export" directory, creating the directory if it is absent.
 * getExportPath builds the same target path without copying anything.
 */
package com.xiaomi.jr.scaffold.helpers;

import android.content.Context;

import com.xiaomi.jr.common.utils.FileUtils;

import java.io.File;

public class ExportFiles {

    public static final String EXPORT_DIR = "export";

    public static void saveToExport(Context context, String sourcePath, String name) {
        String path = FileUtils.getDirPath(context,EXPORT_DIR);
        File exportDir = new File(path);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // Repeating a name yields the same target path, so a second copy is written to that same
        // file path.
        path = path + File.separator + name;
        FileUtils.copyFile(sourcePath, path);
    }

    public static String getExportPath(Context context, String name) {
        return FileUtils.getDirPath(context, EXPORT_DIR) + File.separator + name;
    }
}
