/*
 * Registers three numbered callbacks in HandlerRegistry, each a lambda that casts the positional
 * args array to the types it expects; the numbers have handlers only after registerHandlers runs.
 */
package com.xiaomi.jr.app;

import android.content.Context;

import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.app.mipush.MiPushManager;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.permission.PermissionRequest;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.helpers.HideModeDialog;

public class AppCallbackRegistry {

    public static void registerHandlers() {
        // Handler 2 gets a permission request made in hidden mode (Context, callback, permissions).
        HandlerRegistry.registerHandler(2, args -> {
            HideModeDialog.showHideModeAlert((Context) args[0], (PermissionRequest.PermissionCallback) args[1], (String[]) args[2]);
            return null;
        });
        // Returns the distribution channel read for the Context in args[0].
        HandlerRegistry.registerHandler(101, args -> {
            return ApkDistHelper.getChannel((Context) args[0]);
        });
        // Unsubscribes push for the Context first, then clears app state and restarts.
        HandlerRegistry.registerHandler(117, args -> {
            MiPushManager.unsubscribe((Context) args[0]);
            MiFiAppController.get().clearAndRestart();
            return null;
        });
    }
}
