/*
 * Receives the outcome of opening a camera in OpenCameraTask. On success it stores the opened
 * position, resolution and flash mode on the wrapper, starts auto focus and runs the pending open
 * task once; the outcome is then always passed to the task's callback.
 */
package com.syvonix.lib.applet.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OpenCameraCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    final ICamera camera;
    final OpenCameraTask task;

    OpenCameraCallback(ICamera camera, OpenCameraTask openCameraTask) {
        super(1);
        this.camera = camera;
        this.task = openCameraTask;
    }

    public final void onOpenResult(boolean opened) {
        if (opened) {
            CameraWrapper.setDevicePosition(this.task.cameraWrapper, this.task.position);
            CameraWrapper.setCurrentResolution(this.task.cameraWrapper, this.task.resolution);
            CameraWrapper.setCurrentFlashMode(this.task.cameraWrapper, this.task.flashMode);
            // This first focus request starts the cycle that AutoFocusCallback keeps going.
            this.camera.autoFocus(CameraWrapper.getAutoFocusCallback(this.task.cameraWrapper));
            Runnable openTask = CameraWrapper.getOpenTask(this.task.cameraWrapper);
            if (openTask != null) {
                openTask.run();
            }
            // Cleared after running so the task fires only once.
            CameraWrapper.replaceOpenTask(this.task.cameraWrapper, null);
        }
        Function1<? super Boolean, Unit> callback = this.task.callback;
        if (callback != null) {
            callback.invoke(Boolean.valueOf(opened));
        }
    }

    @Override
    public Unit invoke(Boolean opened) {
        onOpenResult(opened.booleanValue());
        return Unit.INSTANCE;
    }
}
