/*
 * Keeps a single process-wide PushHook in a static field: setHook replaces it, and getHook returns
 * it, or null if none was set.
 */
package com.xiaomi.jr.app.mipush;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mipush.sdk.PushConfiguration;

public class PushHookRegistry {

    private static PushHook hook;

    private PushHookRegistry() {
    }

    public static void setHook(PushHook hook) {
        PushHookRegistry.hook = hook;
    }

    public static PushHook getHook() {
        return hook;
    }

    public static interface PushHook {
        public void onContextAttached(Context context);
        public void onActivityAttached(Activity activity);

        public void onInitialize();

        /**
         * Its result is the PushConfiguration that MiPushManager passes to registerPush.
         */
        public PushConfiguration createPushClient(Context context);
    }
}
