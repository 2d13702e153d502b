package com.syvonix.lib.applet.media;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Metadata(bv = {1, 0, 3}, d1 = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
        "", "run"}, k = 3, mv = {1, 1, 16})
final class OpenCameraTask implements Runnable {
    final Function1<? super Boolean, Unit> callback;
    final String flashMode;
    final int height;
    final String position;
    final String resolution;
    final CameraWrapper cameraWrapper;

    OpenCameraTask(CameraWrapper cameraWrapper, String position, String resolution, String flashMode, Function1<? super Boolean, Unit> callback, int height) {
        this.cameraWrapper = cameraWrapper;
        this.position = position;
        this.resolution = resolution;
        this.flashMode = flashMode;
        this.callback = callback;
        this.height = height;
    }

    @Override
    public final void run() {
        ICamera camera = CameraWrapper.getICamera(this.cameraWrapper);
        if (camera != null) {
            ICamera.CameraIds supportedCameraIds = camera.getSupportedCameraIds();
            Function1<Boolean, Unit> openCameraCallback = new OpenCameraCallback(camera, this);
            String position = this.position;
            int hashCode = position.hashCode();
            if (hashCode != 3015911) {
                if (hashCode != 97705513 || !position.equals("front")) {
                    openCameraCallback.invoke(false);
                } else if (supportedCameraIds.hasFront()) {
                    camera.open(supportedCameraIds.getFrontId(), this.height, this.flashMode, openCameraCallback);
                } else {
                    openCameraCallback.invoke(false);
                }
            } else if (!position.equals("back")) {
                openCameraCallback.invoke(false);
            } else if (supportedCameraIds.hasBack()) {
                camera.open(supportedCameraIds.getBackId(), this.height, this.flashMode, openCameraCallback);
            } else {
                openCameraCallback.invoke(false);
            }
        }
    }
}
