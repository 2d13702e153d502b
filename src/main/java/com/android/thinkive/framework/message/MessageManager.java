package com.android.thinkive.framework.message;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件消息入口：把消息交给 MessageService 查找处理器，并按统一格式
 * {"error_no":..,"error_info":..,"results":[..]} 组装应答与回调
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();
    /**
     * Set only by getInstance(Context), and null until that method is called.
     */
    private Context mContext;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public static MessageManager getInstance(Context context) {
        // The application context is kept when available, so the singleton does not hold on to a
        // passed-in activity.
        if (context != null) INSTANCE.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    /** 同步处理消息，返回处理器的应答 */
    public String sendMessage(AppMessage msg) {
        return MessageService.getInstance().handlerMessage(msg);
    }

    public String buildMessageReturn(int errorNo, String errorInfo, JSONArray results) {
        return buildMessageReturnJsonObj(errorNo, errorInfo, results).toString();
    }

    public JSONObject buildMessageReturnJsonObj(int errorNo, String errorInfo, JSONArray results) {
        JSONObject obj = new JSONObject();
        try {
            // error_no is written as a string; for example, 0 becomes "0".
            obj.put("error_no", String.valueOf(errorNo));
            obj.put("error_info", errorInfo == null ? "" : errorInfo);
            // A null errorInfo or results becomes "" or [], so all three keys are always present.
            obj.put("results", results == null ? new JSONArray() : results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** 原生调用方的异步结果：交给消息上的回调 */
    public void onNativeCallback(AppMessage msg, Object result) {
        if (msg != null && msg.getCallBack() != null) {
            msg.getCallBack().callback(result);
        }
    }

    /** H5 调用方的异步结果：H5 要求回调（isJsCallBack 为 "1"）时带上流水号发回它的 WebView */
    public void onJsAsynCallback(AppMessage msg, JSONObject result) {
        // Acts only when the H5 caller asked for a callback with "1"; anything else is ignored.
        if (msg == null || result == null || !"1".equals(msg.getIsJsCallBack())) return;
        final MyWebView webView = msg.getWebView();
        if (webView == null) return;
        try {
            // flowNo and funcNo are added to the caller's object in place.
            result.put("flowNo", msg.getFlowNo());
            result.put("funcNo", msg.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String js = "javascript:callMessage(" + result + ")";
        // Posted to the view so that loadUrl runs on its UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public void onJsAsynCallback(AppMessage msg, String result) {
        // Empty text is ignored; text that is not a JSON object is logged and dropped.
        if (TextUtils.isEmpty(result)) return;
        try {
            onJsAsynCallback(msg, new JSONObject(result));
        } catch (JSONException e) {
            com.android.jalvirex.framework.util.Log.w("onJsAsynCallback: result is not JSON");
        }
    }
}
