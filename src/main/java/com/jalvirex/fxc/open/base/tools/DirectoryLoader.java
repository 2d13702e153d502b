package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Where the account-opening screens keep photos and videos: the app's external files folder when
 * a context is given, the shared storage root otherwise.
 */
public final class DirectoryLoader {

    private DirectoryLoader() {
    }

    /** The external storage root; IOException when no external storage is mounted. */
    public static String getExtSDCardPath() throws IOException {
        // Only the writable MEDIA_MOUNTED state passes, so a read-only mount also fails here.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage not mounted");
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** This app's folder on external storage; IOException when it is not available. */
    public static String getExtSDCardPath(Context context) throws IOException {
        // getExternalFilesDir creates the folder when it is missing. It returns null when shared
        // storage is unavailable.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("external storage not available");
        }
        return dir.getPath();
    }
}
