/*
 * Starts creating a gesture pattern for the account named in the message and reports creation back
 * asynchronously. handlerMessage stores the message, optionally the JS callback, then points the
 * shared GestureLockManager at this listener and account and starts the edit screen. Only a
 * successful creation produces a reply: result "0" with flag "1". Every other listener event is
 * ignored.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.gesturelock.GestureLockManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口描述: 填写手势密码
 */

public class Message50260 implements IMessageHandler {

    /**
     * Kept so the later asynchronous reply goes out on the same message that started creation.
     */
    private AppMessage appMessage;
    private String mStyle;
    private String mAccount; // 应用层账号，此值是由应用层传递进来的账号
    private ICallBack mICallback;
    private WebView mWebView;

    // 手势密码回调接口
    private GestureLockManager.GestureListener mListener = new GestureLockManager.GestureListener() {
        @Override
        public void setPatternLockSucceed() {
            // 创建密码锁成功
            sendMessage50265("0", "1");
        }

        @Override
        public void setPatternLockFailed() {

        }

        @Override
        public void onVerifySucceed() {

        }

        @Override
        public void onVerifyFailed() {

        }

        @Override
        public void onCancelGestureLock(boolean isVerified) {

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

    /**
     * Without a JS callback the stored message is re-tagged 50265 before sending; with one, its
     * own id is kept.
     */
    private void sendMessage50265(String result, String flag){

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("result", result);
            dataObj.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mICallback == null){
            appMessage.setMsgId(50265);
        }
        MessageManager.getInstance().onJsAsynCallback(appMessage, dataObj);
    }

    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {
        appMessage = msg;
        JSONObject jsonObject = msg.getContent();
        mWebView = msg.getWebView();
        mStyle = jsonObject.optString("style");
        mAccount = jsonObject.optString("account");

        // The callback is stored only when isJsCallBack is exactly "1"; this choice decides the
        // reply id in sendMessage50265.
        if(!TextUtils.isEmpty(msg.getIsJsCallBack()) && "1".equals(msg.getIsJsCallBack())){
            mICallback = msg.getCallBack();
        }

        // 手势密码实例
        GestureLockManager mGestureLockManager = GestureLockManager.getInstance(mContext);
        // 设置手势密码监听
        mGestureLockManager.setGestureListener(mListener);
        // 设置登录账号名称
        mGestureLockManager.setAccountName(mAccount);
        // 创建一个密码锁
        mGestureLockManager.startEditPattenLock();
        // Success is returned before the user draws anything; the outcome arrives later through
        // mListener.
        return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
    }
}
