package com.xiaomi.jr.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new screenshots and tells the listener the path of each new one
 * (once per image, until reset).
 */
public class ScreenshotManager {

    public interface Listener {
        void onScreenshot(String imagePath);
    }

    private static ScreenshotManager sInstance;
    private final Context context;
    private Listener listener;
    private ContentObserver observer;
    private String lastPath;
    private long startTime;

    private ScreenshotManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenshotManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenshotManager(context);
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startListening() {
        if (observer != null) {
            return;
        }
        // Only images added after this moment are reported.
        startTime = System.currentTimeMillis();
        // Change events come on the main looper, so checkLatest and lastPath are used on the main
        // thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatest();
            }
        };
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListening() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Forgets the last screenshot, so the same image may be reported again.
     */
    public void reset() {
        lastPath = null;
    }

    @SuppressWarnings("deprecation")
    private void checkLatest() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // No cursor or no rows means nothing to report.
            if (c == null || !c.moveToFirst()) {
                return;
            }
            String path = c.getString(0);
            // DATE_ADDED is in seconds while startTime is in milliseconds, so 5 becomes 5000.
            long added = c.getLong(1) * 1000L;
            // Only the newest image is checked, and only if its path contains "screenshot" in any
            // case and differs from the last path reported.
            if (path == null || added < startTime || path.equals(lastPath)
                    || !path.toLowerCase().contains("screenshot")) {
                return;
            }
            // Stored even without a listener, so the image is not reported once one is set.
            lastPath = path;
            if (listener != null) {
                listener.onScreenshot(path);
            }
        } catch (SecurityException e) {
            // no permission to read the images
        }
    }
}
