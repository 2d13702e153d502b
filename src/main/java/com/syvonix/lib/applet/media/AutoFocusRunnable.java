/*
 * Retries auto focus on the camera thread after a failed attempt, reusing the same callback so the
 * focus cycle continues while a camera is set.
 */
package com.syvonix.lib.applet.media;

final class AutoFocusRunnable implements Runnable {
    final AutoFocusCallback callback;

    AutoFocusRunnable(AutoFocusCallback autoFocusCallback) {
        this.callback = autoFocusCallback;
    }

    @Override
    public final void run() {
        ICamera camera = CameraWrapper.getICamera(this.callback.cameraWrapper);
        if (camera != null) {
            camera.autoFocus(this.callback);
        }
    }
}
