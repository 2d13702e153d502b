package com.syvonix.lib.applet.media;

import android.os.Handler;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u0017\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H\u0016\u00a8\u0006\u0006", d2 = {"com/syvonix/lib/applet/media/CameraWrapper$autoFocusCallback$1",
        "Lcom/syvonix/lib/applet/media/ICamera$OnAutoFocusCallback;", "onAutoFocus", "", "success", "",
        "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AutoFocusCallback implements ICamera.OnAutoFocusCallback {
    final CameraWrapper cameraWrapper;

    AutoFocusCallback(CameraWrapper cameraWrapper) {
        this.cameraWrapper = cameraWrapper;
    }

    @Override
    public void onAutoFocus(boolean success) {
        if (CameraWrapper.isPreviewing(this.cameraWrapper)) {
            if (success) {
                CameraWrapper.startRegularAutoFocus(this.cameraWrapper);
                return;
            }
            CameraWrapper.stopRegularAutoFocus(this.cameraWrapper);
            Handler handler = CameraWrapper.getCameraHandler(this.cameraWrapper);
            handler.post(new AutoFocusRunnable(this));
        }
    }
}
