package com.syvonix.lib.applet.utils;

/**
 * File helpers of the mini-program APIs.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** A content uri of the engine's file provider for a file of the app's own folders. */
    public static android.net.Uri getUriForFile(android.content.Context context, java.io.File file) {
        // The authority must match the provider the manifest declares, and the file must lie in
        // its configured paths, or FileProvider throws IllegalArgumentException.
        return androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".finapplet.fileprovider", file);
    }

    /**
     * The name a chosen uri goes by: its file path where it has one, else the name its provider
     * shows (OpenableColumns.DISPLAY_NAME), or null.
     */
    public static String getFileName(android.content.Context context, android.net.Uri uri) {
        // A path wins over the display name, so callers may get a whole path back, not just a
        // name.
        String path = getPathFromUri(context, uri);
        if (path != null || uri == null) {
            return path;
        }
        // try-with-resources skips a null cursor. A provider that refuses the query or the column
        // throws here, which reads as null.
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a display name
        }
        return null;
    }

    /** The path of a file or media uri, or null when the uri names no file. */
    public static String getPathFromUri(android.content.Context context, android.net.Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The column may hold null even when a row exists.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a data column
        }
        return null;
    }

    /** getFileSuffix, with "" for a name without one. */
    public static String getFileExtension(String path) {
        String suffix = getFileSuffix(path);
        return suffix == null ? "" : suffix;
    }

    public static long getFileSize(String path) {
        // A missing file and an empty one both give 0.
        return new java.io.File(path).length();
    }

    /** Copies the stream (closed after) to destPath; false when nothing could be copied. */
    public static boolean copyStreamToFile(java.io.InputStream in, String destPath) {
        if (in == null) {
            return false;
        }
        // The stream is closed even on failure, and a failed copy may leave a partial file at
        // destPath.
        try (java.io.InputStream input = in; java.io.OutputStream out = new java.io.FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int n;
            // read gives -1 only at the end of the stream; it cannot give 0 with a non-empty
            // buffer.
            while ((n = input.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Copies the file, making the target's folder first. */
    public static boolean copyFile(String srcPath, String destPath) {
        // FileOutputStream makes no folders, so the parent must exist first.
        java.io.File parent = new java.io.File(destPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // A missing source throws FileNotFoundException here, which is reported as false.
            return copyStreamToFile(new java.io.FileInputStream(srcPath), destPath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Writes the image at srcPath to destPath in format, scaled down by inSampleSize. */
    public static boolean compressFile(String srcPath, String destPath, android.graphics.Bitmap.CompressFormat format,
                                       int inSampleSize) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Values of 1 or less decode at full size; 4 turns 4000×3000 into 1000×750. Quality is
        // fixed at 100.
        options.inSampleSize = inSampleSize;
        return writeBitmap(android.graphics.BitmapFactory.decodeFile(srcPath, options), destPath, format, 100);
    }

    /** Writes the image at srcPath to destPath in format at quality (0-100; 0 or less means 80). */
    public static boolean compressImageFile(String srcPath, String destPath, android.graphics.Bitmap.CompressFormat format,
                                            int quality) {
        // For example, 0 or -5 gives 80, 150 gives 100, and 60 stays 60.
        return writeBitmap(android.graphics.BitmapFactory.decodeFile(srcPath), destPath, format,
                quality <= 0 ? 80 : Math.min(quality, 100));
    }

    /** Writes bitmap to file in format at quality (0-100), then recycles it. */
    public static boolean saveBitmap(java.io.File file, android.graphics.Bitmap bitmap,
                                     android.graphics.Bitmap.CompressFormat format, int quality) {
        // The bitmap is recycled whatever the result, so callers must not use it afterwards.
        return writeBitmap(bitmap, file.getAbsolutePath(), format, quality);
    }

    private static boolean writeBitmap(android.graphics.Bitmap bitmap, String destPath,
                                       android.graphics.Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        // The stream closes before the finally block recycles the bitmap.
        try (java.io.OutputStream out = new java.io.FileOutputStream(destPath)) {
            return bitmap.compress(format, quality, out);
        } catch (java.io.IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** The MIME type of a uri: the resolver's, else the one of its file extension. */
    public static String getMimeType(android.content.Context context, android.net.Uri uri) {
        // Only content uris ask the resolver; file uris and all others go by their extension.
        String type = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        if (type == null) {
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // An extensionless uri gives "", which finds no type, so null is returned. The
            // extension is lower-cased in the root locale because the map's keys are lower case.
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
        }
        return type;
    }

    /**
     * Saves a copy of src into the shared media: through MediaStore from Android 10 on (dir's
     * DCIM/Camera path as relative path), else as dir/displayName, then announced to the scanner.
     */
    public static boolean saveMediaToDirectory(android.content.Context context, java.io.File src, java.io.File dir,
                                               String displayName, String mimeType) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // The entry goes under DCIM/(dir's last name); dir itself is not written to.
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                    android.os.Environment.DIRECTORY_DCIM + "/" + dir.getName());
            // Any MIME type not starting with video/ goes to the image collection.
            android.net.Uri collection = mimeType.startsWith("video/")
                    ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            android.net.Uri uri = context.getContentResolver().insert(collection, values);
            if (uri == null) {
                return false;
            }
            try (java.io.InputStream in = new java.io.FileInputStream(src);
                 java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // openOutputStream may return null, which gives false.
                if (out == null) {
                    return false;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                }
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }
        // Before Android 10, the file is copied directly, then the broadcast makes the media
        // scanner list it.
        java.io.File dest = new java.io.File(dir, displayName);
        if (!copyFile(src.getAbsolutePath(), dest.getAbsolutePath())) {
            return false;
        }
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                android.net.Uri.fromFile(dest)));
        return true;
    }

    /** The suffix of the last path segment with its dot (".png"), or null when it has none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last segment counts: a/b.tar.gz gives .gz, a.b/c gives null, x. gives null, and
        // .bashrc gives .bashrc.
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot);
    }

    /** md5 of a file's bytes ("" when it can't be read). */
    public static String getMd5(java.io.File file) {
        return HashUtils.getFileMd5(file);
    }

    /** The password of the engine's own zip packages, made from the package's name. */
    public static String getZipPassword(String seed) {
        // The same seed always gives the same password, so it must match the one the package was
        // zipped with.
        return HashUtils.md5(seed);
    }

    /** The folder of a path: the path itself when it is a folder, else the folder it is in. */
    public static String getDirPath(String path) {
        java.io.File file = new java.io.File(path);
        // A missing path is not a folder, so its parent comes back: a missing /a/b gives /a.
        return file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParent();
    }

    public static String readText(java.io.File file) {
        // Throws when the file is missing or unreadable.
        return kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(String path) {
        // Goes on past a file it cannot delete, then returns false with the rest deleted.
        return kotlin.io.FilesKt.deleteRecursively(new java.io.File(path));
    }

    /** The file:// URL of a file or folder, as web views load it. */
    public static String getFileUrl(java.io.File file) {
        return "file://" + file.getAbsolutePath();
    }
}
