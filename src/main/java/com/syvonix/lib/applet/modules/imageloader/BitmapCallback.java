package com.syvonix.lib.applet.modules.imageloader;

import android.graphics.Bitmap;

/**
 * Result of an ImageLoader load: the decoded bitmap, or a failure when it could not be read.
 */
public interface BitmapCallback {
    /**
     * Called on ImageLoader's pool thread, and exactly one of the two runs for each load.
     */
    void onLoadSuccess(Bitmap bitmap);

    void onLoadFailure();
}
