package com.example.zxjt108.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of the agent's video view by the given radius (px).
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public TextureVideoViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Uses the view's current size, so a view with zero size gets an empty outline.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        // Without clipping, the outline would only shape the shadow, not the drawn content.
        view.setClipToOutline(true);
    }
}
