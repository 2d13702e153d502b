package com.xiaomi.jr.app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A screenshot taken while the app is in front opens the feedback dialog with its picture. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotMonitorTest {

    /** The device's media store, holding the one screenshot just taken. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path returned by every query. It is set before the monitor starts.
         */
        static String latest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row: the path, then a time one second ahead of now in seconds,
            // so the shot counts as just taken. Values fill the caller's projection in order, so
            // it must list two columns, path first.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{latest, System.currentTimeMillis() / 1000 + 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotInTheAppOpensTheFeedbackDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getCacheDir(), "Screenshot_2026-01-01-10-00-00-000_" + app.getPackageName() + ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.latest = shot.getAbsolutePath();
        // Registered under the media store's authority, so the monitor's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The activity in front. The screenshot dialog is started from it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // as the home screen starts it once shown
        ScreenShotMonitor.start(app);

        // A change on the external images URI is what the monitor observes.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent dialog = shadowOf(page).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), dialog.getComponent().getClassName());
        ScreenShotActivity feedback = Robolectric.buildActivity(ScreenShotActivity.class, dialog).setup().get();
        assertFalse(feedback.isFinishing());
        // Tapping the feedback area opens the feedback page, titled with the feedback string, and
        // closes the dialog.
        Touch.tap(feedback.findViewById(R.id.feedback_layout));
        Intent opened = shadowOf(feedback).getNextStartedActivity();
        assertEquals(LinkableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(feedback.getString(R.string.feedback), opened.getStringExtra(DeeplinkUtils.EXTRA_TITLE));
        assertTrue(feedback.isFinishing());
    }
}
