/*
 * Acts as a go-between activity that launches another intent for result and hands the result back
 * to ActivityHelper. start packs the target intent, request code and callback code into extras.
 * onCreate unpacks them and launches the target only when there is no saved state, so a recreated
 * proxy does not launch it twice. onActivityResult finishes the proxy and forwards the result with
 * the stored callback code.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ActivityProxy extends Activity {
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_REQUEST_INTENT = "requestIntent";
    private static final String EXTRA_REQUEST_CALLBACKCODE = "callbackCode";
    private int thatRequestCode;
    private Intent thatIntent;
    private int callbackCode;

    public static void start(Context context, int callbackCode, Intent intent, int requestCode) {
        Intent proxyIntent = new Intent(context, ActivityProxy.class);
        proxyIntent.putExtra(ActivityProxy.EXTRA_REQUEST_CODE, requestCode);
        proxyIntent.putExtra(ActivityProxy.EXTRA_REQUEST_INTENT, intent);
        proxyIntent.putExtra(ActivityProxy.EXTRA_REQUEST_CALLBACKCODE, callbackCode);
        context.startActivity(proxyIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The proxy finishes before the callback runs, so it does not linger under whatever the
        // callback opens.
        finish();
        ActivityHelper.onActivityResult(callbackCode, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 透明或者 dialog 样式的 activity 在 api 26 上先修正屏幕方向
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && SystemUtil.isTranslucentOrFloating(this)) {
            SystemUtil.fixOrientation(this);
            MyLogger.d("api 26 全屏横竖屏切换 crash");
        }
        super.onCreate(savedInstanceState);
        // Missing extras fall back to request code 1 and callback code -1; -1 only finds a
        // callback if some stored callback happens to have hash -1.
        thatRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 1);
        callbackCode = getIntent().getIntExtra(EXTRA_REQUEST_CALLBACKCODE, -1);
        thatIntent = getIntent().getParcelableExtra(EXTRA_REQUEST_INTENT);
        if (savedInstanceState == null) {
            startActivityForResult(thatIntent, thatRequestCode);
        }
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes new intents to the Sensors Analytics push tracking helper, which is all this
        // override adds.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
