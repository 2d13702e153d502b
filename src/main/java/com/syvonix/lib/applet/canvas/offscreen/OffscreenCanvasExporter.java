/*
 * A 2D drawing context bound to an offscreen canvas whose export-to-temp-file operation writes
 * nothing and never calls onSuccess.
 */
package com.syvonix.lib.applet.canvas.offscreen;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class OffscreenCanvasExporter extends Canvas2DContext {

    public OffscreenCanvasExporter(@NotNull OffscreenCanvas offscreenCanvas) {
        super(offscreenCanvas);
    }

    @Override
    public void exportToTempFile(@NotNull File tempDir, float x, float y, float width, float height, int destWidth, int destHeight, @NotNull String fileType, float quality, @NotNull Function1<? super File, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onFail) {
        // The failure reaches the caller only through onFail rather than being thrown, so callers
        // that wait on one of the two callbacks still get an answer.
        onFail.invoke(new UnsupportedOperationException("Offscreen canvas do not support this function."));
    }
}
