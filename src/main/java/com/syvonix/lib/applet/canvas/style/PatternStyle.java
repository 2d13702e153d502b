package com.syvonix.lib.applet.canvas.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Pattern style: the image, read from the applet's files, tiled as a bitmap shader along the axes
 * that repetition names ("repeat", "repeat-x", "repeat-y"; "no-repeat" tiles neither).
 */
public final class PatternStyle extends Style {
    private final String image;
    private final String repetition;
    private Bitmap bitmap;
    private BitmapShader shader;

    public PatternStyle(@NotNull Canvas2DContext canvasContext, @NotNull String type, @NotNull String image, @NotNull String repetition) {
        super(canvasContext, type);
        this.image = image;
        this.repetition = repetition;
    }

    /**
     * Built once on first use. While the image fails to decode, shader stays null and each use
     * tries the decode again.
     */
    private BitmapShader ensureShader(Context context) {
        if (shader == null) {
            // In an applet's activity the image is resolved among that applet's files; any other
            // context takes it as a path as it stands.
            String path = context instanceof FinAppHomeActivity
                    ? ((FinAppHomeActivity) context).getMAppConfig().getLocalFileAbsolutePath(context, image) : image;
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // Any other value, "no-repeat" included, clamps both axes, so the image's edge
                // pixels stretch past it.
                boolean repeatX = repetition.equals("repeat") || repetition.equals("repeat-x");
                boolean repeatY = repetition.equals("repeat") || repetition.equals("repeat-y");
                shader = new BitmapShader(bitmap, repeatX ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP,
                        repeatY ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP);
            }
        }
        return shader;
    }

    @Override
    public void recycle() {
        if (bitmap != null) {
            // Since shader is cleared too, the next fill or stroke after recycle decodes the image
            // again.
            bitmap.recycle();
            bitmap = null;
        }
        shader = null;
    }

    @Override
    public void setFillStyle(@NotNull Context context, @NotNull DrawPaint paint) {
        BitmapShader pattern = ensureShader(context);
        // With no image, the paint keeps whatever shader it had.
        if (pattern != null) {
            paint.setFillShader(pattern);
        }
    }

    @Override
    public void setStrokeStyle(@NotNull Context context, @NotNull DrawPaint paint) {
        BitmapShader pattern = ensureShader(context);
        if (pattern != null) {
            paint.setStrokeShader(pattern);
        }
    }
}
