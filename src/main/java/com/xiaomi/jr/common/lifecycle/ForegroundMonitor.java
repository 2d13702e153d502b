/*
 * Tracks whether any activity of the app is visible by counting started minus stopped activities
 * through Application lifecycle callbacks; isInForeground reports a positive count.
 */
package com.xiaomi.jr.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.jr.common.utils.MifiLog;

public class ForegroundMonitor {
    private static final String TAG = "AppRunningMonitor";

    private static int activeCount;

    public static boolean isInForeground() {
        return activeCount > 0;
    }

    /**
     * Each call adds another callback, so calling it twice on one Application makes every start
     * and stop count twice.
     */
    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activeCount++;
                if (activeCount > 0) {
                    MifiLog.log(TAG, "后台->前台");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Zero means the last started activity has stopped. For example, start A, start B,
                // stop A, stop B gives 1, 2, 1, 0, and the transition is logged only at 0.
                activeCount--;
                if (activeCount == 0) {
                    MifiLog.log(TAG, "前台->后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
