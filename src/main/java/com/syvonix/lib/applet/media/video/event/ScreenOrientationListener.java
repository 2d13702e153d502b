/*
 * Reduces raw orientation degrees from OrientationEventListener to three rotation values: 0, -90
 * and 90. It calls the subclass's onRotationChanged only when the value differs from the last one
 * reported.
 */
package com.syvonix.lib.applet.media.video.event;

import android.content.Context;
import android.view.OrientationEventListener;

public abstract class ScreenOrientationListener extends OrientationEventListener {

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    /**
     * Starts at -1, which no bucket produces, so the first reading always triggers a callback.
     */
    private int lastRotation = -1;

    @Override
    public final void onOrientationChanged(int orientation) {
        int rotation;
        // Readings from 0 to 45 and from 315 up give 0, readings from 46 to 179 give -90, and
        // readings from 180 to 314 give 90. A negative reading passes the first test and falls
        // into -90.
        if ((orientation < 0 || orientation > 45) && orientation < 315) {

            if (orientation < 180 || orientation > 315) {
                rotation = -90;
            } else {
                rotation = 90;
            }
        } else {
            rotation = 0;
        }
        if (lastRotation != rotation) {
            onRotationChanged(rotation);
            lastRotation = rotation;
        }
    }

    public abstract void onRotationChanged(int rotation);

}
