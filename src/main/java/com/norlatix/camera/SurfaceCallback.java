/*
 * Receives a preview surface's creation, resize and destruction without depending on a specific
 * view.
 */
package com.norlatix.camera;

import android.content.Context;
import android.view.SurfaceHolder;

public interface SurfaceCallback {
    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceDestroyed();

    void onSurfaceChanged(Context context, int width, int height);
}
