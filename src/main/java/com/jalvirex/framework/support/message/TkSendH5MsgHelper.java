/*
 * Pushes a message from native code into an H5 page by calling its JavaScript function callMessage
 * with a JSON payload. Both sendTo overloads end in sendToForCallBack. That method skips a null or
 * not-yet-loaded web view, stamps funcNo and flowNo into the payload, and registers the optional
 * callback under the flow number before running the script. Each helper creates its AppMessage
 * lazily, and the message keeps its flow number between sends.
 */
package com.jalvirex.framework.support.message;

import android.os.Build;

import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：native 主动发起给H5消息
 * <p>
 */
public class TkSendH5MsgHelper {

    private MyWebView targetWebView;

    /**
     * Holds the message id, flow number and content of the latest send.
     */
    private AppMessage toH5AppMessage;

    public static TkSendH5MsgHelper getInstance() {
        return new TkSendH5MsgHelper();
    }

    private AppMessage getTargetAppMessage() {
        if (toH5AppMessage == null) {
            toH5AppMessage = new AppMessage("TKDefault", "", -1, null);
        }
        return toH5AppMessage;
    }


    public TkSendH5MsgHelper initSourceModule(String module) {
        getTargetAppMessage().setSourceModule(module);
        return this;
    }


    public TkSendH5MsgHelper initTargetModule(String module) {
        getTargetAppMessage().setTargetModule(module);
        return this;
    }

    /**
     * 指定了就自己配置用来追踪回调
     *
     * @param mFlowNo
     * @return
     */
    public TkSendH5MsgHelper initFlowNo(long mFlowNo) {
        getTargetAppMessage().setFlowNo(mFlowNo);
        return this;
    }


    /**
     * 设置目标浏览器
     *
     * @param targetWebView
     * @return
     */
    public TkSendH5MsgHelper initTargetWebView(MyWebView targetWebView) {
        this.targetWebView = targetWebView;
        return this;
    }

    /**
     * 原生发送消息给H5界面
     * 如果有回调 registerCallBack flowNo 否则无效
     * 针对底层拦截js调用需要加 getH5CallBackManager().registerCallBack
     *
     * @param mJsonObject
     */
    public void sendTo(MyWebView mWebView, JSONObject mJsonObject) {
        // Message id -1 is sent when none is given.
        sendTo(mWebView, -1, mJsonObject);
    }

    /**
     * 原生发送消息给H5界面
     * 如果有回调 registerCallBack flowNo 否则无效
     * 针对底层拦截js调用需要加 getH5CallBackManager().registerCallBack
     *
     * @param mJsonObject
     */
    public void sendTo(MyWebView mWebView, int msgId, JSONObject mJsonObject) {
        sendToForCallBack(mWebView, msgId, mJsonObject, null);
    }

    /**
     * 原生发送消息给H5界面
     * 如果有回调 registerCallBack flowNo 否则无效
     * 针对底层拦截js调用需要加 getH5CallBackManager().registerCallBack
     *
     * @param mJsonObject
     */
    public void sendToForCallBack(MyWebView mWebView, int msgId, JSONObject mJsonObject, ICallBack mCallBack) {
        // Returns without sending when the page has not finished loading.
        if (mWebView == null || !mWebView.isLoadComplete()) return;
        if (mJsonObject == null) {
            mJsonObject = new JSONObject();
        }
        initTargetWebView(mWebView);
        getTargetAppMessage().setMsgId(msgId);

        // A flow number of zero or less is replaced with the current time in milliseconds; once
        // set it stays on this helper, so later sends reuse it unless initFlowNo changes it.
        if (getTargetAppMessage().getFlowNo() <= 0)
            getTargetAppMessage().setFlowNo(System.currentTimeMillis());
        getTargetAppMessage().setContent(mJsonObject);
        try {
            // The caller's JSONObject itself is modified, e.g. msgId 5 and flowNo 1700 add
            // "funcNo":5 and "flowNo":1700 to it.
            mJsonObject.put("funcNo", getTargetAppMessage().getMsgId());
            mJsonObject.put("flowNo", getTargetAppMessage().getFlowNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // KitKat and later run the script with evaluateJavascript and ignore the result; older
        // versions load it as a javascript: URL and report that URL to the analytics helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a callback, it is registered under the flow number as a string and callMessage
            // gets a second argument 1; without one, callMessage gets the payload only.
            if (mCallBack != null) {
                // 对于可能有回调才注册回调函数
                mWebView.getH5CallBackManager().registerCallBack(getTargetAppMessage().getFlowNo() + "", mCallBack);
                mWebView.evaluateJavascript("javascript:callMessage(" + mJsonObject.toString() + ",1)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                mWebView.evaluateJavascript("javascript:callMessage(" + mJsonObject.toString() + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } else {
            String url;
            if (mCallBack != null) {
                // 对于可能有回调才注册回调函数
                mWebView.getH5CallBackManager().registerCallBack(getTargetAppMessage().getFlowNo() + "", mCallBack);
                url = "javascript:callMessage(" + mJsonObject.toString() + ",1)";
                mWebView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
            } else {
                url = "javascript:callMessage(" + mJsonObject.toString() + ")";
                mWebView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
            }
        }

    }


}
