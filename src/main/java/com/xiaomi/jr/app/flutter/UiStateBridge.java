/*
 * Handles "uistate" messages from Flutter: reportUiState registers the handler, and
 * handleUiStateAction checks each reported state and URL. It logs only when the "mine" home page
 * has finished rendering. The class also holds a private routine that copies a surface into a
 * cached JPEG.
 */
package com.xiaomi.jr.app.flutter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.PixelCopy;

import com.xiaomi.jr.common.utils.BitmapUtils;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;

import io.flutter.embedding.android.FlutterSurfaceView;

import java.io.File;
import java.util.ArrayList;

public class UiStateBridge {
    private static final String uiStateAction = "uistate";

    public static void reportUiState(final MiFiFlutterFragment fragment, final FlutterSurfaceView surfaceView) {
        ChannelManager.registerHandler(uiStateAction, SurfaceViewHandler.INSTANCE);
    }

    static Object handleUiStateAction(Object arguments, ChannelManager.ChannelResult reply) {
        ArrayList list = (ArrayList) arguments;
        // Arguments must be a list shaped like [state, url]; fewer than two elements, or an empty
        // value, makes the call do nothing.
        if (list != null && list.size() >= 2) {
            String state = (String) list.get(0);
            String url = (String) list.get(1);
            if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(url)) {
                // The page id is read from the URL's "id" query parameter and is null when that
                // parameter is absent.
                String pageId = Uri.parse(url).getQueryParameter("id");
                if ("afterRender".equals(state) && url.startsWith("https://finance.example/app/home")
                        && "mine".equals(pageId)) {
                    MifiLog.d("uistate", "home page rendered: " + pageId);
                }
            }
        }
        return ChannelManager.Result.NONE;
    }

    /**
     * Copies the surface content into a cached screenshot file (PixelCopy needs API 24+).
     */
    private static void captureScreenshot(final MiFiFlutterFragment fragment, final FlutterSurfaceView surfaceView) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        if(surfaceView == null || surfaceView.getHolder() == null || !surfaceView.getHolder().getSurface().isValid())
            return;

        final Bitmap target = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        HandlerThread thread = new HandlerThread("PixelCopy");
        thread.start();
        PixelCopy.request(surfaceView, target, copyResult -> {
            if(copyResult == PixelCopy.SUCCESS) {
                String directory = fragment.getContext().getCacheDir() + "/screenshotCache/";
                File screenshot = new File(directory, "index" + surfaceView.getWidth() + "_" + surfaceView.getHeight() + ".jpg");
                FileUtils.deleteIfExists(screenshot);
                BitmapUtils.saveBitmap(target, screenshot.getAbsolutePath());
            }
            thread.quitSafely();
        }, new Handler(thread.getLooper()));
    }
}
