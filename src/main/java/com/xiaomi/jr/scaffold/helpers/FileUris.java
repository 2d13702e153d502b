/*
 * Produces a shareable Uri for a file path and manages read access to it for a fixed outside
 * package.
 */
package com.xiaomi.jr.scaffold.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUris {
    public static Uri getFileUri(Context context, String path) {
        Uri uri;
        // From Android N, file Uris cannot be exposed to other apps, so FileProvider is used
        // instead. Its authority, the package name plus ".fileprovider", must match the app's
        // declared provider. Older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    public static void grantWeChatPermission(Uri uri, Context context, Intent i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (i != null) {
                // The flag grants read access to whoever receives the intent. From O the fixed
                // package also gets a direct grant, which revokeWeChatPermission undoes, likewise
                // only from O.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            String packageName = "com.tencent.mm";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    public static void revokeWeChatPermission(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = "com.tencent.mm";
            context.revokeUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
