package com.syvonix.lib.applet.media;

import android.content.Context;
import android.view.View;

import com.syvonix.lib.applet.interfaces.INativeView;
import com.syvonix.lib.applet.model.CameraParams;
import com.syvonix.lib.applet.model.ShowNativeViewParams;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// region interface ICamera

public interface ICamera {
    /**
     * @param cameraId  哪一个相机, @see [CameraIds]
     * @param flashMode 闪光灯模式
     */
    void open(int cameraId, int preferResolution, @NotNull String flashMode, @NotNull Function1<? super Boolean, Unit> openCallback);

    void subscribeFrameUpdate(@NotNull OnFrameCallback callback);

    void unsubscribeFrameUpdate(@NotNull OnFrameCallback callback);

    int getOrientationDegrees();

    /**
     * 获取surface的大小
     */
    @NotNull
    Size getFixedSurfaceSize();

    void setFlashMode(@NotNull String flashMode);

    // 拍照拍摄
    void takePicture(@NotNull OnPictureTaken callback);

    void autoFocus(@Nullable OnAutoFocusCallback callback);

    /**
     * Unlike subscribeFrameUpdate, meant to deliver a single frame.
     */
    void setOneShotFrameCallback(@NotNull OnFrameCallback callback);

    //摄像头打开关闭
    boolean isOpened();

    @NotNull
    Size getPreviewSize();

    void close();

    boolean isPreviewing();

    @NotNull
    CameraIds getSupportedCameraIds();

    // region camera native component

    /**
     * The "camera" native component a host app registers by class name: the view it shows, or
     * null for a blank placeholder. The defaults leave the component empty.
     */
    @Nullable
    default View onCreateCamera(@NotNull Context context, @Nullable CameraParams params,
                                @NotNull ShowNativeViewParams showNativeViewParams, @NotNull Callback callback) {
        return null;
    }

    /** Null params mean nothing changed. */
    default void onUpdateCamera(@NotNull Context context, @Nullable CameraParams params,
                                @NotNull ShowNativeViewParams showNativeViewParams, @NotNull View view) {
    }

    default void onDestroyCamera(@NotNull Context context, @NotNull String nativeViewId, @NotNull View view) {
    }

    @Nullable
    default EventHandler onCreateEventHandler(@NotNull Context context, @NotNull String nativeViewId, @NotNull View view) {
        return null;
    }

    /** The component's events, sent on to the page. */
    interface Callback {
        void onInitDone(@NotNull Map<String, Object> params);

        void onScanCode(@NotNull Map<String, Object> params);

        void onStop();

        void onError();
    }

    /** The page's tasks for the component; each answers through callback. */
    interface EventHandler {
        void setCameraZoom(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);

        void takeCameraPhoto(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);

        void startCameraRecord(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);

        void stopCameraRecord(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);

        void cameraFrameListenerStart(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);

        void cameraFrameListenerStop(@Nullable Map<String, Object> data, @NotNull INativeView.ICallback callback);
    }

    // endregion

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {}
    }

    /**
     * @param width  宽
     * @param height 高
     */
    class Size {
        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getHeight() {
            return this.height;
        }

        /**
         * Mutable so one instance can be reused for each frame instead of allocating a new one.
         */
        public final void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getWidth() {
            return this.width;
        }

        @Override
        @NotNull
        public String toString() {
            return "Size(width=" + this.width + ", height=" + this.height + ")";
        }
    }

    // endregion
    // region CameraIds

    final class CameraIds {
        private final int backId;
        private final int frontId;

        /**
         * Front id comes first here, the reverse of the getter order, so callers must pass front
         * before back.
         */
        public CameraIds(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
        }

        public final int getBackId() {
            return this.backId;
        }

        public final int getFrontId() {
            return this.frontId;
        }

        /**
         * A negative id means the device has no such camera; zero is a valid id.
         */
        public final boolean hasBack() {
            return this.backId >= 0;
        }

        public final boolean hasFront() {
            return this.frontId >= 0;
        }
    }

    // endregion
    // region camera callback

    interface OnFrameCallback {
        /**
         * Size describes the frame dimensions of data; the instance may be shared across frames.
         */
        void onFrame(@NotNull byte[] data, @NotNull Size size);
    }

    interface OnPictureTaken {
        /**
         * @param data  图片的数据
         * @param angle 图片旋转的角度
         */
        boolean onPictureTaken(@NotNull byte[] data, int angle);
    }

    interface OnAutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    // endregion
}
