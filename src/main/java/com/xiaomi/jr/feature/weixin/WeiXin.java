/*
 * Hybrid plugin that gives web pages two WeChat operations: a one-off subscribe-message request
 * and a mini-program launch. subscribeMsg checks that WeChat is installed, registers a response
 * callback under key 18 with WXApiHelper, then sends the request. The callback later turns the
 * SubscribeMessage.Resp into a SubscribeResult and sends it back to the page asynchronously, so
 * the method itself returns EMPTY. cleanup unregisters that same key. The callback's log line goes
 * through MifiLogAspect's around advice, using a join point built once in the static initializer
 * and WeiXinLogClosure, which ends in logMessage.
 */
package com.xiaomi.jr.feature.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.weixin.WXApiHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@HybridFeature2("WeiXin")
public class WeiXin extends HybridPlugin {

    /**
     * Shared static part describing the MifiLog.i call; each response log makes a fresh join point
     * from it.
     */
    private static JoinPoint.StaticPart joinPointStaticPart;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("WeiXin.java", WeiXin.class);
        joinPointStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("89", "i",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                "message:options", "", "void"), 70);
    }

    /**
     * Last step of the advice chain: WeiXinLogClosure unpacks its state and calls this, which
     * performs the actual MifiLog.i call.
     */
    static final void logMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    @Override
    public void cleanup() {
        // Uses the same key 18 that subscribeMsg registers, so once the plugin is cleaned up the
        // callback is no longer held by WXApiHelper.
        WXApiHelper.unregisterRespCallback(18);
    }

    /**
     * Gson-mapped page arguments, copied field by field into SubscribeMessage.Req.
     */
    private static class SubscribeParams {
        @SerializedName("scene")
        public int scene;

        @SerializedName("templateId")
        public String templateId;

        @SerializedName("reserved")
        public String reserved;
    }

    /**
     * Payload returned to the page: result is 0 when the WeChat action equals "confirm" and 1 for
     * anything else.
     */
    private static class SubscribeResult {
        public static final int RESULT_CONFIRMED = 0;
        public static final int RESULT_REJECTED = 1;

        @SerializedName("openid")
        public String openid;

        @SerializedName("result")
        public int result;
    }

    @HybridMethod(paramClazz = SubscribeParams.class)
    public HybridResponse subscribeMsg(final HybridRequest<SubscribeParams> request) {

        Context context = request.getContext().getContext();
        // Without WeChat the page gets an exception response and no callback is registered.
        boolean installWeiXin = AppInfoUtils2.isAppInstalled(HybridUtils.getActivity(request), "com.tencent.mm");
        if (!installWeiXin) {
            return new HybridResponse.ExceptionResponse(request, "Wechat is not installed.");
        }

        // Registered before sendReq so the callback is already in place when WeChat replies.
        WXApiHelper.registerRespCallback(18, (BaseResp resp) -> {
            try {
                // Assumes the response delivered under this key is a SubscribeMessage.Resp; any
                // other type throws ClassCastException, which is rethrown below.
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
                String message = "WeiXin subscribe message response: errCode=" + resp.errCode + ", errStr=" + resp.errStr;
                String[] options = new String[0];
                // Null this and target because the log call is static; the aspect receives the
                // closure and decides how to run it.
                JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, null, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] closureState = {message, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new WeiXinLogClosure(closureState).linkClosureAndJoinPoint(0));
                SubscribeResult result = new SubscribeResult();
                result.openid = subscribeMsgResp.openId;
                // TextUtils.equals accepts null, so a missing action counts as rejected: "confirm"
                // gives 0, while "cancel" or null gives 1.
                result.result = TextUtils.equals(subscribeMsgResp.action, "confirm") ? SubscribeResult.RESULT_CONFIRMED : SubscribeResult.RESULT_REJECTED;
                // The method already returned EMPTY, so the real answer has to be pushed to the
                // page here.
                HybridUtils.sendResponse(request, new HybridResponse(result));
            } catch (Throwable e) {
                // The lambda cannot declare checked exceptions, so rethrow lets the original
                // Throwable through unwrapped.
                throw rethrow(e);
            }
        });

        IWXAPI api = WXApiHelper.getApi(context);
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        // getData() must be non-null; the parsed SubscribeParams supplies all three fields.
        req.scene = request.getData().scene;
        req.templateID = request.getData().templateId;
        req.reserved = request.getData().reserved;
        api.sendReq(req);
        return HybridResponse.EMPTY;
    }

    /**
     * 启动微信小程序所需类参数
     */
    private static class LaunchParams {
        @SerializedName(LaunchParamKeys.USER_NAME)
        public String userName;

        @SerializedName(LaunchParamKeys.PATH)
        public String path;

        @SerializedName(LaunchParamKeys.TYPE)
        public int type;
    }

    @HybridMethod(paramClazz = LaunchParams.class)
    public HybridResponse launchMiniProgram(final HybridRequest<LaunchParams> request) {
        // The installed check and the gating of type are both done in the launcher.
        WeiXinMiniProgramLauncher.launchMiniProgram(request.getContext().getContext(),
                request.getData().userName,request.getData().path,request.getData().type);
        return HybridResponse.EMPTY;
    }

    // 将受检异常原样抛出，不做包装
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased generic cast lets any Throwable leave a method that declares none; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
