/*
 * Callback taking an Activity and a Bundle for one of the lifecycle events named by the nested
 * enum.
 */
package com.xiaomi.jr.common.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    boolean handle(Activity activity, Bundle params);

    enum LifecycleEvent {
        CREATE, START, RESUME, PAUSE, STOP, SAVE, DESTROY
    }
}
