package com.jalvirex.fxc.open.base.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the ID-card preview that the user can turn by steps (setRotationBy) and, with a
 * PhotoViewAttacher, zoom and tap.
 */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER shows the whole picture inside the view.
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Turns the picture by the given degrees on top of its current rotation. */
    public void setRotationBy(float degrees) {
        // The result stays below 360 in magnitude, and the sign is kept. For example, 270 + 180 =
        // 450 gives 90, and 0 - 90 gives -90.
        setRotation((getRotation() + degrees) % 360);
    }
}
