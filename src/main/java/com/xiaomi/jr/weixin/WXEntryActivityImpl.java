/*
 * Short-lived activity that WeChat launches to deliver messages: onCreate logs its entry, hands
 * the launching intent to the shared API handle and finishes at once. The handle calls back onReq
 * or onResp, and each passes the message to the callback registered in WXApiHelper for its type,
 * if there is one. The log call goes through a join point built in the static initializer, the
 * around advice of MifiLogAspect and WXEntryClosure, and ends in logMethodCall.
 */
package com.xiaomi.jr.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WXEntryActivityImpl extends Activity implements IWXAPIEventHandler {
    /**
     * Describes the MifiLog.d call site; built once at class load and reused by every onCreate.
     */
    private static JoinPoint.StaticPart logJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("WXEntryActivityImpl.java", WXEntryActivityImpl.class);
        // Declares the advised call as MifiLog.d taking a String and a String array and returning
        // void.
        logJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 23);
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // the MifiLog call is routed through MifiLogAspect's around advice
            String[] options = new String[0];
            // The closure's state array below must keep the order this, message, options, join
            // point, because WXEntryClosure.run reads it by index.
            JoinPoint joinPoint = Factory.makeJP(logJoinPoint, this, null, "WXEntryActivity#onCreate", options);
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(new WXEntryClosure(new Object[]{this, "WXEntryActivity#onCreate", options, joinPoint}).linkClosureAndJoinPoint(4096));
            // This activity is the handler, so WeChat messages in the intent reach onReq or onResp
            // below.
            WXApiHelper.getApi(getApplicationContext()).handleIntent(getIntent(), this);
            // Closed as soon as the intent has been handed over.
            finish();
        } catch (Throwable t) {
            // Any Throwable, checked ones included, is rethrown unchanged, so onCreate need not
            // declare it.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // A message type with no registered callback is dropped silently.
        ResultCallback<BaseReq> callback2 = WXApiHelper.reqCallbacks.get(baseReq.getType());
        if (callback2 != null) {
            callback2.onResult(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ResultCallback<BaseResp> callback2 = WXApiHelper.respCallbacks.get(baseResp.getType());
        if (callback2 != null) {
            callback2.onResult(baseResp);
        }
    }

    /**
     * Reached from WXEntryClosure.run; only the message and options are used to write the debug
     * log.
     */
    static final void logMethodCall(WXEntryActivityImpl wXEntryActivityImpl, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the Sensors Data push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    // rethrows a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
