/*
 * Hosts a danmaku controller on a transparent TextureView. Layout attributes are read once into a
 * controller builder at construction. Each time the texture becomes available, a Surface is
 * wrapped around it, and a new controller is built with the current width and height and then
 * started. Size changes are forwarded to that controller, and when the texture is destroyed the
 * Surface and controller are released. The controller exists only from the first availability
 * callback onward, so getController returns null before then.
 */
package com.syvonix.lib.applet.media.video.danmaku.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.media.video.flip.DisplayUtils;
import com.syvonix.lib.applet.media.video.flip.FlipDirection;
import com.syvonix.lib.applet.media.video.flip.Flippable;
import com.syvonix.lib.applet.media.video.danmaku.controller.DanmakuController;
import com.syvonix.lib.applet.media.video.danmaku.controller.DanmakuController.DanmakuControllerBuilder;
import com.syvonix.lib.applet.media.video.danmaku.controller.SurfaceWrapper;

public class DanmakuTextureView extends TextureView implements TextureView.SurfaceTextureListener, Flippable {

    /**
     * Builder filled from XML attributes. It is kept for the view's lifetime and reused, with a
     * fresh surface and size, each time the texture becomes available.
     */
    private final DanmakuControllerBuilder config;

    private DanmakuController controller;
    private Surface surface;

    public DanmakuTextureView(Context context) {
        this(context, null);
    }

    public DanmakuController getController() {
        return controller;
    }

    public DanmakuTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        // Non-opaque so that areas the controller leaves undrawn show the content beneath the
        // view.
        setOpaque(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DMTextureView, defStyleAttr, 0);
        // Defaults when an attribute is absent: direction RIGHT_LEFT, span 2dp, sleep and spanTime
        // 0, and vertical and horizontal space 10dp each, with dp values converted to pixels for
        // this display.
        FlipDirection f = FlipDirection.fromValue(ta.getInt(R.styleable.DMTextureView_dm_direction, FlipDirection.RIGHT_LEFT.value));
        int span = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_span, DisplayUtils.dipToPx(context, 2.0F));
        int sleep = ta.getInteger(R.styleable.DMTextureView_dm_sleep, 0);
        int spanTime = ta.getInteger(R.styleable.DMTextureView_dm_span_time, 0);
        int vSpace = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_v_space, DisplayUtils.dipToPx(context, 10.0F));
        int hSpace = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_h_space, DisplayUtils.dipToPx(context, 10.0F));
        config = new DanmakuControllerBuilder().direction(f).span(span).sleep(sleep).spanTime(spanTime).horizontalSpace(hSpace).verticalSpace(vSpace);
        // Recycled only after every value has been copied into the builder, because the TypedArray
        // must not be read afterwards.
        ta.recycle();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Width and height come from this callback, so the controller starts with the texture's
        // real pixel size.
        controller = config.surface(new SurfaceWrapper(surface)).width(width).height(height).build();
        controller.start();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
        }
        surface = null;
        controller.release();
        // Returning true tells TextureView to release the SurfaceTexture itself, after the Surface
        // wrapper and controller have let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Passes the new pixel dimensions to the controller built in onSurfaceTextureAvailable,
        // which must already exist.
        controller.updateSize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (surface != null) {

        }
    }
}
