/*
 * Turns authentication callbacks from the fingerprint manager into log lines, tip dialog updates
 * and a saved copy of the system fingerprint IDs. Before authentication starts, the server sets
 * the interceptor and default processor, then calls init to capture the current system IDs and
 * sets the business type. Failures and the lockout error rewrite the processor's dialog. Success
 * closes the dialog and writes the captured IDs under the localFingerprintIds key, which the auth
 * server later compares against to detect changes.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.text.TextUtils;

import com.android.jalvirex.framework.util.Log;
import com.jalvirex.framework.support.fingerprint.core.TkFingerprintManager;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

/**
 * 功能描述：指纹识别结果监听
 */
public class FingerprintResultListener implements TkFingerprintManager.IFingerprintResultListener {
    /**
     * 系统已存指纹 ID 集合
     */
    protected String sysFingerprintIds;
    private DefFingerEventProcessor mDefFingerEventProcessor;
    private IFingerEventIntercept mFingerEventIntercept;
    /**
     * Recorded by the server for callers to query; none of this listener's callbacks read it.
     */
    private BusinessType businessType;

    public BusinessType getCurrentBusinessType() {
        return businessType;
    }

    /**
     * A null server leaves the IDs as they were, so without an earlier value success writes
     * nothing.
     */
    public void init(TkFingerprintAuthServer server) {
        if (null != server) {
            sysFingerprintIds = server.getSysFingerprintIds();
        }
    }

    @Override
    public void onAuthenticateCancelled() {
        Log.d("[指纹识别]-指纹识别被取消了！");
    }

    @Override
    public void onAuthenticateError(int errorCode, CharSequence errString) {
        // 7：失败次数过多，指纹识别被锁定
        if (errorCode == 7) {
            // Any other error code is ignored here, leaving the dialog text unchanged.
            Log.d("[指纹识别]-" + errString);
            if (null != mDefFingerEventProcessor) {
                mDefFingerEventProcessor.updateAuthTipDialog(true);
            }
        }
    }

    @Override
    public void onAuthenticateFailed(int attemptCount) {
        Log.d("[指纹识别]-指纹识别失败，失败次数：" + attemptCount);
        if (null != mDefFingerEventProcessor) {
            mDefFingerEventProcessor.updateAuthTipDialog(false);
        }
    }

    @Override
    public void onAuthenticateSuccess() {
        Log.d("[指纹识别]-指纹识别成功！");
        if (null != mDefFingerEventProcessor) {
            mDefFingerEventProcessor.dismissAuthTipDialog();
        }
        // A null or empty ID string skips the write, so any previously saved value stays as it
        // was.
        if (!TextUtils.isEmpty(sysFingerprintIds)) {
            try {
                // 将用于本地开通指纹校验的本地指纹 ID 集合，存储到本地
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "localFingerprintIds");
                jsonObject.put("value", sysFingerprintIds);
                jsonObject.put("isEncrypt", "1");
                TkPluginMsgHelper.getInstance().call(50042, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.d("[指纹识别]-" + helpString);
    }

    @Override
    public void onStartAuthenticateResult(boolean startSucess) {
        if (startSucess) {
            Log.d("[指纹识别]-指纹识别启动成功！请开始识别！");
            // The interceptor must already be set, which the server does before registering this
            // listener; a true return suppresses the default tip dialog.
            if (!mFingerEventIntercept.onInterceptReadyFingerAuthEvent()) {
                if (null != mDefFingerEventProcessor) {
                    mDefFingerEventProcessor.onReadyFingerAuthEvent();
                }
            }
        } else {
            Log.d("[指纹识别]-指纹识别启动失败！");
        }
    }

    public void setBusinessType(BusinessType type) {
        this.businessType = type;
    }

    public void setDefFingerEventProcessor(DefFingerEventProcessor processor) {
        this.mDefFingerEventProcessor = processor;
    }

    public void setFingerEventIntercept(IFingerEventIntercept intercept) {
        this.mFingerEventIntercept = intercept;
    }
}
