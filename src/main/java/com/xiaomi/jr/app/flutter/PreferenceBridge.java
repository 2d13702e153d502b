/*
 * Forwards native preference changes to Flutter. Each HybridContext is registered with one shared
 * static listener. The listener posts every changed-values map as a "setPreference" channel call.
 * removePreferenceListener undoes the registration for its context.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.feature.storage.PreferenceListenerRegistry;
import com.xiaomi.jr.hybrid.HybridContext;

import java.util.Map;

public class PreferenceBridge {
    private static final String setPreferenceAction = "setPreference";

    public static void addPreferenceListener(final HybridContext context) {
        if(context != null) {
            // Every context gets the same listener instance, so all of them forward to the same
            // channel method.
            PreferenceListenerRegistry.register(context, preferenceListener);
        }
    }

    public static void removePreferenceListener(final HybridContext context) {
        if(context != null) {
            PreferenceListenerRegistry.unregister(context);
        }
    }

    private static ResultCallback<Map<String, ?> > preferenceListener = new ResultCallback<Map<String, ?>>() {

        @Override
        public void onResult(final Map<String, ?> parameter) {
            // The map goes out through ThreadUtils.post as a queued task, not inside the callback,
            // and no reply is expected.
            ThreadUtils.post(() -> ChannelManager.invokeMethod(setPreferenceAction, parameter, null));
        }
    };
}
