/*
 * Verifies the gesture password for an account and reports the outcome to the page by running
 * JavaScript in the message's web view. handlerMessage saves the account and lock seconds to
 * preferences, sets account, listener, avatar and maximum attempts on GestureLockManager. It
 * starts verification only when the lock state is "1" and isShow is "1". Verify success or failure
 * is sent as 50265 with flag "3" and result "0" or "-1"; the forget-password and other-account
 * clicks are sent as 50262 with type "0" or "1". Success, failure and forget-password also write
 * false under is_gesture_lock.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.StringUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.gesturelock.GestureLockManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口描述: 验证手势密码
 */

public class Message50261 implements IMessageHandler {

    private String mSourceModule;/** 源模块名称  */
    private String mStyle;
    private String mAccount; // 应用层账号，此值是由应用层传递进来的账号
    private String mIsShow;
    private String mLockSenconds;
    private String mErrorNum;
    private String mUserImage;
    private Context mContext;


    private MyWebView mWebView;
    /**
     * Preference key set to false once verification ends or the user chooses forget password.
     */
    private final String IS_GESTURE_LOCK = "is_gesture_lock";

    /**
     * 发送消息给H5
     */
    private void sendMessageToH5(AppMessage message) {
        // Without a web view the message is dropped with no notice.
        if(mWebView == null){
            return;
        }

        JSONObject content = message.getContent();
        if(content != null){
            try {
                // funcNo carries the message id (50262 or 50265) inside the content passed to
                // callMessage.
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

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new message is built for each reply; the request message is not reused.
        AppMessage appMessage = new AppMessage(50262, dataObj);
        sendMessageToH5(appMessage);
    }

    private void sendMessage50265(String result, String flag){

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
    private GestureLockManager.GestureListener mListener = new GestureLockManager.GestureListener() {
        @Override
        public void onVerifySucceed() {

            // The preference is cleared before the page is told, so a page reading it on the reply
            // sees false.
            PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
            sendMessage50265("0", "3");
        }

        @Override
        public void onVerifyFailed() {

            PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
            // 回调js 验证失败
            sendMessage50265("-1", "3");
        }

        @Override
        public void onCancelGestureLock(boolean isVerified) {

        }

        @Override
        public void setPatternLockSucceed() {

        }

        @Override
        public void setPatternLockFailed() {

        }

        @Override
        public void onModifyGestureLock(boolean isCreate) {

        }

        @Override
        public void onClickForgetPassword() {

            PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
            // 回调js 忘记密码
            sendMessage50262("0");
        }

        @Override
        public void onClickUseOtherAccount() {

            // 回调js  使用其他账号
            sendMessage50262("1");
        }
    };

    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {
        this.mContext = mContext;
        JSONObject jsonObject = msg.getContent();

        mWebView = msg.getWebView();
        mSourceModule = jsonObject.optString("moduleName");
        mAccount = jsonObject.optString("account");
        mStyle = jsonObject.optString("style");
        mUserImage = jsonObject.optString("userImage");
        mErrorNum = jsonObject.optString("mErrorNum");
        mLockSenconds = jsonObject.optString("lockSenconds");
        try{
            // getString throws when isShow is absent, so a missing key means show; a present empty
            // string stays "" and skips verification.
            mIsShow = jsonObject.getString("isShow");
        }catch (JSONException ex){
            mIsShow = "1";
        }
        String isCanBack = jsonObject.optString("isCanBack");
        String lineStyle = jsonObject.optString("lineStyle");

        // Account and lock seconds are kept in preferences under "account" and "lockSenconds".
        PreferencesUtil.putString(mContext, "account", mAccount);
        PreferencesUtil.putString(mContext, "lockSenconds", mLockSenconds);
        // 手势密码实例
        GestureLockManager mGestureLockManager = GestureLockManager.getInstance(mContext);
        // 设置登录账号名称
        mGestureLockManager.setAccountName(mAccount);
        // 设置手势密码监听
        mGestureLockManager.setGestureListener(mListener);
        // 头像
        mGestureLockManager.setUserImage(mUserImage);

        // A parsed count of 0 or less becomes 5; e.g. "3" allows three attempts.
        int count = StringUtils.parseInt(mErrorNum);
        if(count <= 0){
            count = 5; // 默认为5次
        }
        // 设置错误最大次数
        mGestureLockManager.setMaxVerifyCount(count);
        // The if has no braces and guards only the next call; when it is false no screen opens and
        // no reply is sent.
        if(mGestureLockManager.getPatternLockState().equals("1") && mIsShow.equals("1"))
            // 开启手势密码验证
            mGestureLockManager.startVerifyPatternLock(false, isCanBack, lineStyle, true);

        // Returned at once; the verification result comes later through mListener.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
