/*
 * Default bodies for PushHookRegistry.PushHook's methods, each taking the hook instance as its
 * first argument: the three callbacks do nothing and createPushClient returns a new default
 * PushConfiguration.
 */
package com.xiaomi.jr.app.mipush;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mipush.sdk.PushConfiguration;

public final class PushHookDefaults {

    public static void onActivityAttached(PushHookRegistry.PushHook instance, Activity activity) {}

    public static void onContextAttached(PushHookRegistry.PushHook instance, Context context) {
    }

    public static void onInitialize(PushHookRegistry.PushHook instance) {
    }

    public static PushConfiguration createPushClient(PushHookRegistry.PushHook instance, Context context) {
        return new PushConfiguration();
    }
}
