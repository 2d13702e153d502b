package com.syvonix.lib.applet.media;

/**
 * Retries auto focus on the camera handler after a failed focus, reusing the same callback so the
 * loop continues.
 */
final class AutoFocusRunnable implements Runnable {
    final AutoFocusCallback this$0;

    AutoFocusRunnable(AutoFocusCallback autoFocusCallback) {
        this.this$0 = autoFocusCallback;
    }

    @Override
    public final void run() {
        ICamera camera = CameraWrapper.getICamera(this.this$0.this$0);
        if (camera != null) {
            camera.autoFocus(this.this$0);
        }
    }
}
