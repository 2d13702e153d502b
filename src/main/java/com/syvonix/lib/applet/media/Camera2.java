package com.syvonix.lib.applet.media;

import android.content.Context;
import android.view.TextureView;

/**
 * The preview view of a page's camera component: the view a camera layout holds, previewing into
 * itself, with the zoom range of the camera it shows.
 */
public abstract class Camera2 extends TextureView {

    public Camera2(Context context) {
        super(context);
    }

    /** The camera's largest zoom step (0 when it can't zoom or isn't open). */
    public abstract int getMaxZoom();
}
