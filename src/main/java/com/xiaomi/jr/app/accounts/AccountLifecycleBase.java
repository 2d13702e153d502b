/*
 * Adds app-wide side effects to login and logout. A successful login subscribes push, clears the
 * video cache and invokes handler 114. Logout unsubscribes push, then invokes handler 115 after
 * the parent's handling.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.jr.app.mipush.MiPushManager;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.scaffold.account.AccountChangeListener;
import com.xiaomi.jr.video.VideoDataStore;

public class AccountLifecycleBase extends AccountChangeListener {

    @Override
    public void onLoginResult(Context context, int result) {
        // Other results skip the side effects but still reach the parent.
        if (result == Activity.RESULT_OK) {
            MiPushManager.subscribe(context);
            VideoDataStore.clearCache(context);
            HandlerRegistry.invoke(114, context);
        }
        super.onLoginResult(context, result);
    }

    @Override
    public void onLogout(Context context) {
        MiPushManager.unsubscribe(context);
        super.onLogout(context);
        HandlerRegistry.invoke(115, context);
    }
}
