/*
 * Holds one process-wide WeChat API handle and two callback tables keyed by request or response
 * type. setAppId must run before the first getApi call, because the handle is created and
 * registered with whatever appId is set at that moment. The entry activity reads these tables when
 * WeChat delivers a request or response.
 */
package com.xiaomi.jr.weixin;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.jr.common.utils.ResultCallback;

public class WXApiHelper {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static IWXAPI api;
    private static String appId;
    /**
     * Keyed by BaseReq type and package-visible so the entry activity can read it; registering the
     * same type again replaces the earlier callback.
     */
    static SparseArray<ResultCallback<BaseReq>> reqCallbacks = new SparseArray<>();
    static SparseArray<ResultCallback<BaseResp>> respCallbacks = new SparseArray<>();

    public static void setAppId(@NonNull String str) {
        appId = str;
    }

    public static void registerRespCallback(int i, ResultCallback<BaseResp> callback2) {
        respCallbacks.put(i, callback2);
    }

    public static IWXAPI getApi(Context context) {
        // Created once; later calls ignore their context and any appId set afterwards.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public static void unregisterRespCallback(int i) {
        respCallbacks.remove(i);
    }

    public static void registerReqCallback(int i, ResultCallback<BaseReq> callback2) {
        reqCallbacks.put(i, callback2);
    }

    public static void unregisterReqCallback(int i) {
        reqCallbacks.remove(i);
    }
}
