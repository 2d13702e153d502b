/*
 * Two camera helpers: one lets a caller edit a camera's parameters inside a block and writes them
 * back, the other releases a MediaMetadataRetriever with the call the running Android version
 * offers, logging rather than throwing on failure.
 */
package com.syvonix.lib.applet.media.camera;

import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 相机工具函数
 */
public final class CameraUtilsKt {

    /**
     * 更新相机参数
     *
     * @param camera 相机
     * @param block  实际操作参数
     */
    public static final void updateParameters(@Nullable Camera camera, @NotNull Function1<? super Camera.Parameters, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        if (camera != null) {
            Camera.Parameters parameter = camera.getParameters();
            boolean z = true;
            if (parameter == null) {
                z = false;
            }
            // The block runs only on non-null parameters, and the set is then written back with
            // setParameters so the block's changes take effect on the camera.
            if (z) {
                block.invoke(parameter);
            } else {
                parameter = null;
            }
            camera.setParameters(parameter);
        }
    }

    /**
     * 安全关闭媒体检索器
     */
    public static final void closeCompat(@NotNull MediaMetadataRetriever retriever) {
        Intrinsics.checkParameterIsNotNull(retriever, "$this$closeCompat");
        try {
            // MediaMetadataRetriever.close() exists only from API 29 (Q), so older releases use
            // release() instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.close();
            } else {
                retriever.release();
            }
        } catch (Throwable easyTh) {
            easyTh.printStackTrace();
        }
    }
}
