/*
 * Adds to the authentication server an open/close setting kept per business tag. openFingerprint
 * checks hardware support and enrolment, then starts the manager with a listener marked LOCAL_OPEN
 * that carries the tag, so a successful match saves the system IDs under that tag.
 * closeFingerprint cancels any running authentication and blanks the tag's entry. Whether the
 * setting is open is read back from the same tag.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.jalvirex.framework.util.Log;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

/**
 * 功能描述：本地指纹服务
 */
public class TkFingerprintLocalServer extends TkFingerprintAuthServer implements IFingerprintOpenServer {
    /**
     * Never null or empty, because resetBusinessTag replaces such input with a default tag, so the
     * plugin calls always carry a key.
     */
    private String mBusinessTag;

    public TkFingerprintLocalServer(String businessTag, FragmentActivity fragmentActi) {
        super(fragmentActi);
        resetBusinessTag(businessTag);
    }

    @Override
    public void closeFingerprint() {
        cancelAuthFingerprint();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", mBusinessTag);
            jsonObject.put("value", "");
            jsonObject.put("isEncrypt", "0");
            TkPluginMsgHelper.getInstance().call(50042, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBusinessTag() {
        return mBusinessTag;
    }

    @Override
    public boolean isHasOpenFingerprint() {
        return !TextUtils.isEmpty(getOpenFingerprintIds());
    }

    @Override
    public void openFingerprint(FingerprintOpenResultListener listener) {
        openFingerprint(listener, null);
    }

    /**
     * Affects only later open, close and query calls; a listener that was already started keeps
     * the tag it was given.
     */
    public void resetBusinessTag(String businessTag) {
        mBusinessTag = TextUtils.isEmpty(businessTag) ? "SysFingerprintServe" : businessTag;
    }

    /**
     * Same reply handling as the base server's reader, but keyed by the business tag; any failure
     * or empty value yields null.
     */
    private String getOpenFingerprintIds() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", mBusinessTag);
            jsonObject.put("isEncrypt", "0");
            String response = TkPluginMsgHelper.getInstance()
                    .call(50043, jsonObject);
            JSONObject responseObj = new JSONObject(response);
            String localFingerprintIds = responseObj
                    .optJSONArray("results")
                    .getJSONObject(0)
                    .optString("value");
            if (!TextUtils.isEmpty(localFingerprintIds)) {
                return localFingerprintIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void openFingerprint(FingerprintOpenResultListener listener, IFingerEventIntercept intercept) {
        // 如果未实现拦截器，则使用默认拦截器（不拦截任何事件）
        if (null == intercept) intercept = new DefFingerEventIntercept();
        // 设置指纹事件拦截器
        listener.setFingerEventIntercept(intercept);
        // 设置默认指纹事件处理器
        listener.setDefFingerEventProcessor(mDefEventProcessor);

        // 是否支持硬件？
        if (!isHardwareSupported()) {
            // An unsupported device is only logged and raises no event, and unlike authFingerprint
            // this flow has no fingerprint-changed check.
            Log.d("[指纹识别]-设备不支持指纹识别！");
            return;
        }

        // 是否添加指纹？
        if (!isHasEnrolledFingerprints()) {
            if (!intercept.onInterceptAddFingerEvent()) {
                mDefEventProcessor.onAddFingerEvent();
            }
            return;
        }

        listener.init(this);
        listener.setBusinessType(BusinessType.LOCAL_OPEN);
        // Passing the tag is what makes the open listener write a second entry under this key on
        // success.
        listener.setBusinessTag(mBusinessTag);
        mTkFingerprintManager.setFingerprintResultListener(listener);

        if (!mTkFingerprintManager.isAuthenticating()) {
            mTkFingerprintManager.startAuthenticate();
        } else {
            if (!intercept.onInterceptReadyFingerAuthEvent()) {
                mDefEventProcessor.onReadyFingerAuthEvent();
            }
        }
    }
}
