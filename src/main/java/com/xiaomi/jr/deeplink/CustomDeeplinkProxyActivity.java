/*
 * Trampoline activity that hands its launching intent to CustomDeeplinkHandler and finishes at
 * once, without showing a screen.
 */
package com.xiaomi.jr.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 将收到的链接交给 CustomDeeplinkHandler 处理后结束
 */
public class CustomDeeplinkProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomDeeplinkHandler.handleIntent(this, getIntent());
        finish();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent only to the Sensors Data push auto-tracking helper; the deeplink
        // handler does not receive it.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
