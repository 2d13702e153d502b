package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the account-opening screens keep photos and videos: the app's external files folder when
 * a context is given, the shared storage root otherwise.
 */
public final class DirectoryLoader {

    private DirectoryLoader() {
    }

    public static String getExtSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getExtSDCardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getPath() : context.getFilesDir().getPath();
    }
}
