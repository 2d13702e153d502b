/*
 * Feeds TextureView surface events to the CameraPreviewController: size reports go to its camera
 * holder, and when the surface becomes available, any action the controller deferred until then
 * runs once.
 */
package com.syvonix.lib.applet.media.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 相机预览界面的Surface状态监听
 */
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    final CameraPreviewController owner;

    PreviewSurfaceListener(CameraPreviewController cameraPreviewController) {
        this.owner = cameraPreviewController;
    }

    @Override
    public void onSurfaceTextureAvailable(@NotNull SurfaceTexture surface, int width, int height) {
        Intrinsics.checkParameterIsNotNull(surface, "surface");
        CameraPreviewController.getCameraHolder(this.owner).onSurfaceChanged(width, height);
        // An action queued while no surface existed runs now; it is then cleared so that a later
        // availability event does not repeat it.
        Runnable pendingAction = CameraPreviewController.getPendingAction(this.owner);
        if (pendingAction != null) {
            pendingAction.run();
        }
        CameraPreviewController.setPendingAction(this.owner, null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NotNull SurfaceTexture surface, int width, int height) {
        Intrinsics.checkParameterIsNotNull(surface, "surface");
        CameraPreviewController.getCameraHolder(this.owner).onSurfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NotNull SurfaceTexture surface) {
        Intrinsics.checkParameterIsNotNull(surface, "surface");
        // Returning true tells TextureView to release the SurfaceTexture itself once this method
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NotNull SurfaceTexture surface) {
        Intrinsics.checkParameterIsNotNull(surface, "surface");
    }

}
