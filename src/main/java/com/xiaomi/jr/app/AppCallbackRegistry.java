package com.xiaomi.jr.app;

import android.content.Context;

import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.app.mipush.MiPushManager;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.scaffold.app.MiFiAppController;

public class AppCallbackRegistry {

    public static void registerHandlers() {
        // Handler 101 expects a Context in args[0] and returns the distribution channel.
        HandlerRegistry.registerHandler(101, args -> {
            return ApkDistHelper.getChannel((Context) args[0]);
        });
        // Handler 117 unsubscribes push before clearing data and restarting, so the restart does
        // not keep the old subscription.
        HandlerRegistry.registerHandler(117, args -> {
            MiPushManager.unsubscribe((Context) args[0]);
            MiFiAppController.get().clearAndRestart();
            return null;
        });
    }
}
