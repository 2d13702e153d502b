// Stand-in for the OCR SDK sample's zoomable image view (not served): a plain ImageView here.
// Not the vendor's code.
package com.pelrofen.commonui;

import android.content.Context;
import android.widget.ImageView;

public class MyZoomImageView extends ImageView {
    public MyZoomImageView(Context context) {
        super(context);
    }

    /** Resets the view to its unzoomed state after a new image is set. */
    public void initUI() {
        setScaleX(1f);
        setScaleY(1f);
    }
}
