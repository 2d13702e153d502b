package com.xiaomi.jr.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The local file path behind a picked uri: the path itself for file:// uris, else the data
     * column the content provider holds for it; null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Other schemes, such as http, give null.
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor is closed on every path, and a null cursor is allowed. Exceptions from the
        // provider are not caught.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the data column gives null.
                return index >= 0 ? cursor.getString(index) : null;
            }
        }
        return null;
    }
}
