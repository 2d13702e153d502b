/*
 * Builds and starts the video encoder on the camera thread. It names an .mp4 file by the current
 * time in the configured video directory, predicts the output size of the recording transform
 * chain from the raw preview size, starts the encoder with that size and then subscribes the
 * encoder's frame handler to camera frames.
 */
package com.syvonix.lib.applet.media;

import android.content.Context;

import com.syvonix.lib.applet.media.encoder.AVEncoderManager;
import com.syvonix.lib.applet.media.yuv.Transformers;
import com.syvonix.lib.applet.media.yuv.YuvTransform;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

final class StartRecordTask implements Runnable {
    final StartRecordAction action;

    StartRecordTask(StartRecordAction startRecordAction) {
        this.action = startRecordAction;
    }

    @Override
    public final void run() {
        File file = new File(CameraWrapper.getConfig(this.action.cameraWrapper).getVideoDir(), System.currentTimeMillis() + ".mp4");
        ICamera.Size size = CameraWrapper.videoSizeOf(this.action.cameraWrapper).getSecond();
        // This call also sets the shared scale and crop steps, so the prediction that follows uses
        // the current target size.
        Transformers transformers = CameraWrapper.getTransformForRecording(this.action.cameraWrapper);
        // The raw preview size is fed in because the chain does its own rotation; the predicted
        // size becomes the encoder's dimensions.
        YuvTransform.Size predict2 = transformers.predict(size.getWidth(), size.getHeight());
        Context context = CameraWrapper.getContextRef(this.action.cameraWrapper).get();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // Storing the encoder makes isRecording true from here on.
        CameraWrapper.setVideoRecorder(this.action.cameraWrapper, new AVEncoderManager(context));
        AVEncoderManager videoRecorder = CameraWrapper.getVideoRecorder(this.action.cameraWrapper);
        if (videoRecorder != null) {
            String absolutePath = file.getAbsolutePath();
            videoRecorder.start(absolutePath, predict2.getWidth(), predict2.getHeight());
        }
        AVEncoderManager recorder = CameraWrapper.getVideoRecorder(this.action.cameraWrapper);
        if (recorder == null) {
            Intrinsics.throwNpe();
        }
        recorder.getFrameHandler().setFilter(transformers);
        ICamera camera = CameraWrapper.getICamera(this.action.cameraWrapper);
        if (camera != null) {
            AVEncoderManager recorder2 = CameraWrapper.getVideoRecorder(this.action.cameraWrapper);
            if (recorder2 == null) {
                Intrinsics.throwNpe();
            }
            // Subscribing last means frames reach the encoder only after it has started and has
            // its filter.
            camera.subscribeFrameUpdate(recorder2.getFrameHandler());
        }
    }
}
