/*
 * Runs one gesture-lock action chosen by the "flag" field: "1" creates, "2" modifies, "0" and "3"
 * cancel, and any other value starts nothing. Before that it sets account (also saved in
 * preferences), avatar, maximum attempts and a back-button position on GestureLockManager.
 * Outcomes reach the page as 50265 {result, flag} echoing the request's flag, and
 * forget/other-account clicks as 50262 {type}. Flag "0" cancels with listener, which replies only
 * for a verified cancel; flag "3" uses mCancelListener, which replies "0" on any cancel.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.StringUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.gesturelock.GestureLockManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口描述: 手势密码
 */
public class Message50264 implements IMessageHandler {
    /**
     * Echoed as the flag of every 50265 reply, so the page can tell which action ended.
     */
    private String mFlag; // 手势密码动作


    private String mAccountName; // 应用层账号，此值是由应用层传递进来的账号
    private String mStyle;
    private String mErrorNum;
    private String mUserImage;
    private MyWebView mWebView;

    /**
     * 发送消息给H5
     */
    private void sendMessageToH5(AppMessage message) {
        // Replies are logged and dropped when the message had no web view.
        if(mWebView == null){
            Log.e( "gesture webview is null !!! don't send message!");
            return;
        }

        JSONObject content = message.getContent();
        if(content != null){
            try {
                content.put ("funcNo", message.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "javascript:callMessage(" + content.toString() + ")";
            mWebView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        }
    }

    private void sendMessage50262(String type){
        Log.e("send 50262 type = " + type);

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage appMessage = new AppMessage(50262, dataObj);
        sendMessageToH5(appMessage);
    }



    private void sendMessage50265(String result, String flag){
        Log.e("send 50265 result = " + result + " flag = " + flag);

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("result", result);
            dataObj.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage appMessage = new AppMessage(50265, dataObj);
        sendMessageToH5(appMessage);
    }


    // 手势密码回调接口
    private GestureLockManager.GestureListener listener = new GestureLockManager.GestureListener() {
        // In listener, failures to set or verify reply result "-1" and successes "0", always with
        // the request's flag.
        @Override
        public void setPatternLockFailed() {
            sendMessage50265("-1", mFlag);
        }

        @Override
        public void setPatternLockSucceed() {
            sendMessage50265("0", mFlag);
        }

        @Override
        public void onVerifySucceed() {

        }

        @Override
        public void onVerifyFailed() {
            sendMessage50265("-1", mFlag);
        }

        @Override
        public void onCancelGestureLock(boolean isVerified) {

            // A cancel without verification sends nothing.
            if(isVerified == true){
                sendMessage50265("0", mFlag);
            }
        }

        @Override
        public void onModifyGestureLock(boolean isCreate) {

            // Only a modify with isCreate true replies; otherwise nothing is sent.
            if(isCreate == true){
                sendMessage50265("0", mFlag);
            }
        }

        @Override
        public void onClickForgetPassword() {

            sendMessage50262("0");
        }

        @Override
        public void onClickUseOtherAccount() {

            sendMessage50262("1");
        }

    };


    /**
     * Reports success for every cancel, verified or not, and ignores all other events.
     */
    private GestureLockManager.GestureListener mCancelListener = new GestureLockManager.GestureListener() {
        @Override
        public void setPatternLockFailed() {

        }

        @Override
        public void setPatternLockSucceed() {

        }

        @Override
        public void onVerifySucceed() {

        }

        @Override
        public void onVerifyFailed() {

        }

        @Override
        public void onCancelGestureLock(boolean isVerified) {

            sendMessage50265("0", mFlag);
        }

        @Override
        public void onModifyGestureLock(boolean isCreate) {

        }

        @Override
        public void onClickForgetPassword() {

        }

        @Override
        public void onClickUseOtherAccount() {

        }
    };


    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {
        JSONObject jsonObject = msg.getContent();

        mWebView = msg.getWebView();
        mFlag = jsonObject.optString("flag");
        mAccountName = jsonObject.optString("account");
        mStyle = jsonObject.optString("style");
        mUserImage = jsonObject.optString("userImage");
        mErrorNum = jsonObject.optString("errorNum");
        String lineStyle = jsonObject.optString("lineStyle");
        // 手势密码实例
        GestureLockManager mGestureLockManager = GestureLockManager.getInstance(mContext);
        // 设置登录账号名称
        mGestureLockManager.setAccountName(mAccountName);
        PreferencesUtil.putString(mContext, "account", mAccountName);
        // 头像
        mGestureLockManager.setUserImage(mUserImage);
        // 设置错误最大次数
        int count = StringUtils.parseInt(mErrorNum);
        // A parsed count of 0 or less falls back to 5; e.g. errorNum "4" allows four attempts.
        if(count <= 0){
            count = 5; // 默认为5次
        }
        mGestureLockManager.setMaxVerifyCount(count);
        String isCanBack = jsonObject.optString("isCanBack");
        String lineFlag;
        // The position field is used only when isCanBack is "1"; any other value, including
        // missing, gives "-1".
        if(isCanBack.equals("1")){
            lineFlag = jsonObject.optString("position");
        }else{
            lineFlag = "-1";
        }

        // An empty flag starts no screen and never replies, though the settings above are already
        // applied.
        if (!TextUtils.isEmpty(mFlag)) {
            // 取消密码锁
            if ("0".equals(mFlag)) {
                mGestureLockManager.cancelGestureLock(listener, isCanBack, lineFlag, lineStyle);
            }
            // 创建一个密码锁
            else if ("1".equals(mFlag)) {
                mGestureLockManager.setGestureLock(listener, isCanBack, lineFlag, lineStyle);
            }
            // 修改密码锁
            else if ("2".equals(mFlag)) {
                mGestureLockManager.modifyGestureLock(listener, isCanBack, lineFlag, lineStyle);
            }
            // 取消手势密码
            else if("3".equals(mFlag)) {
                mGestureLockManager.cancelGestureLock(mCancelListener, isCanBack, lineFlag, lineStyle);
            }
        }

        // Returned immediately; the outcome arrives later through the chosen listener.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
