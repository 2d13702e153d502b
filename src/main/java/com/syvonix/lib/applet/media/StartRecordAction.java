package com.syvonix.lib.applet.media;

import android.os.Handler;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(bv = {1, 0, 3}, d1 = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"doStartRecord",
        "", "invoke"}, k = 3, mv = {1, 1, 16})
final class StartRecordAction extends Lambda<Unit> implements Function0<Unit> {
    final CameraWrapper cameraWrapper;

    @Override
    public Unit invoke() {
        doStartRecord();
        return Unit.INSTANCE;
    }

    StartRecordAction(CameraWrapper cameraWrapper) {
        super(0);
        this.cameraWrapper = cameraWrapper;
    }

    public final void doStartRecord() {
        if (CameraWrapper.isPreviewing(this.cameraWrapper) && !this.cameraWrapper.isRecording()) {
            Handler handler = CameraWrapper.getCameraHandler(this.cameraWrapper);
            handler.post(new StartRecordTask(this));
        }
    }
}
