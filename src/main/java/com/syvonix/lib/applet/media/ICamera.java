/*
 * Describes a camera device for the applet: it is opened by camera id with a preferred resolution
 * and a flash mode, reports through a callback whether opening worked, and then hands out preview
 * frames, pictures and autofocus results through the nested callback interfaces. Size holds
 * mutable dimensions, and CameraIds holds the front and back ids, where a negative id means that
 * camera is missing.
 */
package com.syvonix.lib.applet.media;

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

    void setOneShotFrameCallback(@NotNull OnFrameCallback callback);

    //摄像头打开关闭
    boolean isOpened();

    @NotNull
    Size getPreviewSize();

    void close();

    boolean isPreviewing();

    @NotNull
    CameraIds getSupportedCameraIds();

    /**
     * Holds only its single instance and has no other members.
     */
    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {}
    }

    /**
     * @param width  宽
     * @param height 高
     */
    class Size {
        /**
         * Not final: setSize overwrites both values together, so a Size object's values can change
         * after it is created.
         */
        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getHeight() {
            return this.height;
        }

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
            // For example, new Size(1280, 720) prints as Size(width=1280, height=720).
            return "Size(width=" + this.width + ", height=" + this.height + ")";
        }
    }

    // endregion
    // region CameraIds

    final class CameraIds {
        private final int backId;
        private final int frontId;

        /**
         * Takes the front id first, the reverse of the field order; CameraIds(1, 0) gives front 1
         * and back 0.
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
         * Zero counts as a present camera and only a negative id means none, so CameraIds(-1, 0)
         * has a back camera but no front.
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
