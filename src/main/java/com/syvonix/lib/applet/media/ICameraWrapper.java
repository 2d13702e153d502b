/*
 * Declares the camera driver behind an applet camera view: it is opened with a Context and
 * CameraParams and reports success to a callback, then prepared with an ICamera and a Config of
 * photo and video directories. After that it takes photos, records video, streams frames or
 * scan-code results, and switches flash, pause and camera. Photo and video results come back as
 * either a file path or an error. DefaultImpls forwards stopRecord and resumeCamera, optionally
 * replacing the callback with null.
 */
package com.syvonix.lib.applet.media;

import android.content.Context;

import com.syvonix.lib.applet.model.CameraParams;
import com.google.zxing.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 对接摄像头的接口
 */
public interface ICameraWrapper {
    void open(@NotNull Context context, @NotNull CameraParams params, @NotNull Function1<? super Boolean, Unit> openResult);

    /**
     * The prepared wrapper itself is passed back to onPrepared.
     */
    void prepare(@NotNull ICamera camera, @NotNull Config config, @NotNull OnPrepareCallback onPrepared);

    void takePhoto(@NotNull String quality, @NotNull OnPhotoTaken onTaken);

    void startRecord();

    /** The frame size a page's camera update names, for the recordings to come. */
    default void startRecord(@NotNull String frameSize) {
        setFrameSize(frameSize);
    }

    /** Releases the shutter for a video: recording starts (see startRecord). */
    default void release() {
        startRecord();
    }

    void stopRecord(@Nullable OnVideoTaken onTaken);

    void pauseCamera();

    void resumeCamera(@Nullable Function1<? super Boolean, Unit> callback);

    void startListenFrame(@NotNull OnFrameListener frameListener);

    void stopListenFrame();

    void setScanCodeResultListener(@NotNull OnScanCodeListener listener);

    void setFrameSize(@NotNull String frameSize);

    // 释放相机
    void close();

    void setFlashMode(@NotNull String flashMode);

    void toggle();

    // 当前使用的相机，前置还是后置
    @Nullable
    String getDevicePosition();

    boolean isPrepared();

    boolean isRecording();

    boolean isPaused();

    boolean isScanCodeMode();

    @Nullable
    String getFrameSize();

    int getCameraId();

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {}
    }

    /**
     * Both directories are final and fixed when the Config is built.
     */
    final class Config {
        @NotNull
        private final File photoDir;

        @NotNull
        private final File videoDir;

        public Config(@NotNull File photoDir, @NotNull File videoDir) {
            this.photoDir = photoDir;
            this.videoDir = videoDir;
        }

        @NotNull
        public final File getPhotoDir() {
            return this.photoDir;
        }

        @NotNull
        public final File getVideoDir() {
            return this.videoDir;
        }
    }

    interface OnVideoTaken {
        void onVideoTaken(@NotNull String path);

        void onVideoError(@NotNull Throwable error);
    }

    interface OnPhotoTaken {
        void onPhotoTaken(@NotNull String path);

        void onPhotoError(@NotNull Throwable error);
    }

    // 进行帧的监听
    interface OnFrameListener {
        /**
         * Each frame comes with its rotation in degrees and a mirror type besides the raw bytes.
         */
        void onFrame(@NotNull byte[] data, int degrees, int mirrorType);
    }

    interface OnScanCodeListener {
        void onScanCode(@NotNull Result result);
    }

    interface OnPrepareCallback {
        void onPrepared(@NotNull ICameraWrapper cameraWrapper);
    }

    final class DefaultImpls {
        /**
         * A non-null marker throws UnsupportedOperationException before stopRecord is reached;
         * otherwise bit 0 of mask decides whether the given callback is kept, and the other bits
         * are ignored.
         */
        public static void stopRecord(ICameraWrapper cameraWrapper, OnVideoTaken onVideoTaken, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopRecord");
            } else {
                // With mask 1 a passed OnVideoTaken is dropped and stopRecord(null) runs; with
                // mask 0 it is passed through unchanged.
                if ((mask & 1) != 0) {
                    onVideoTaken = (OnVideoTaken)null;
                }

                cameraWrapper.stopRecord(onVideoTaken);
            }
        }

        public static void resumeCamera(ICameraWrapper cameraWrapper, Function1 callback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: resumeCamera");
            } else {
                // Same rule as in stopRecord: mask 3 still has bit 0 set, so the callback becomes
                // null.
                if ((mask & 1) != 0) {
                    callback = (Function1<Boolean, Unit>)null;
                }

                cameraWrapper.resumeCamera(callback);
            }
        }
    }
}
