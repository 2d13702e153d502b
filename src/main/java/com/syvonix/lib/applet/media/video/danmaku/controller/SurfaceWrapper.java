package com.syvonix.lib.applet.media.video.danmaku.controller;

import android.graphics.Canvas;
import android.view.Surface;

/**
 * The surface a DanmakuController draws its frames on.
 */
public class SurfaceWrapper {

    private final Surface surface;

    public SurfaceWrapper(Surface surface) {
        this.surface = surface;
    }

    /** A canvas of the next frame, or null when the surface is gone. */
    public Canvas lockCanvas() {
        // Checking validity first avoids an exception on a surface already released.
        if (!surface.isValid()) {
            return null;
        }
        try {
            // The surface can still be released between the check and the lock; that also gives
            // null.
            return surface.lockCanvas(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void unlockCanvasAndPost(Canvas canvas) {
        try {
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // the surface was released meanwhile
        }
    }
}
