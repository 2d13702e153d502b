/*
 * Shows the splash layout, then starts the plugin with the configured openUrl after a fixed delay
 * and closes itself. If the activity is not the root of its task, it finishes at once. onNewIntent
 * forwards new intents to PushAutoTrackHelper.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.mobile.account.R;

public class SplashActivity extends Activity {

    public static final String IS_FIRST_LAUNCHER = "is_first_launcher";

    private static final int LAUNCHER_FLAG = 0x1000;

    /**
     * This is the delay in milliseconds before the plugin starts.
     */
    private static final int LAUNCHER_TIME = 2567;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_splash);
        // A splash opened on top of an existing task closes right away, so no second plugin start
        // is scheduled.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // 处理跳转
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the splash was closed during the delay, the plugin is not started.
                if (!isFinishing()) {
                    String openUrl = ConfigManager.getInstance().getSystemConfigValue("openUrl");
                    TKOpenPluginManager.start(SplashActivity.this, openUrl, null);
                    finish();
                }
            }
        }, LAUNCHER_TIME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
