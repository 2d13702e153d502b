/*
 * Lifecycle listener, shared through the INSTANCE singleton, that shows the child-account dialog
 * for each activity it handles. Splash hosts that report they can skip their splash are exempt.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.jr.app.splash.SplashHost;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.scaffold.account.ChildAccountDialogHelper;

public class ChildAccountInterceptor implements ActivityLifecycleListener {
    public static final ActivityLifecycleListener INSTANCE = new ChildAccountInterceptor();

    @Override
    public boolean handle(Activity activity, Bundle savedInstanceState) {
        MifiLog.d("enter MiFiChildAccount interceptor. activity=" + activity);
        if (activity instanceof SplashHost && ((SplashHost) activity).canSkipSplash()) {
            //pass
        } else {
            ChildAccountDialogHelper.showChildAccountDialog(activity);
        }
        // Returns false on both branches, whether or not the dialog was shown.
        return false;
    }
}
