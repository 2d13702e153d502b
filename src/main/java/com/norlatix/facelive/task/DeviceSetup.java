package com.norlatix.facelive.task;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Prepares the window for face capture: the screen stays on and at full brightness so the face is
 * lit while the actions run.
 */
public class DeviceSetup {
    private DeviceSetup() {}

    public static void configure(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The brightness takes effect only once the attributes are set back. It applies to this
        // window alone and ends when the window goes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(params);
    }
}
