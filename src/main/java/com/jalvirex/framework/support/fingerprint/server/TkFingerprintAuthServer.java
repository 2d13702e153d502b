/*
 * Runs fingerprint authentication on top of the fingerprint manager and compares a saved copy of
 * the system fingerprint IDs with the current ones. authFingerprint attaches the interceptor and
 * the default processor to the listener, then stops if the IDs changed or nothing is enrolled.
 * Otherwise it registers the listener and starts the manager, or shows the tip dialog again if
 * authentication is already running. The saved copy is read and written through plugin messages
 * under the localFingerprintIds key. A saved value means authentication is open, and a value that
 * differs from the current IDs means the fingerprints changed.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jalvirex.framework.support.fingerprint.core.TkFingerprintManager;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

/**
 * 功能描述：指纹服务
 */
public class TkFingerprintAuthServer implements IFingerprintServer {
    /**
     * Created once per server and set on every listener it starts, so calls share the same tip
     * dialog.
     */
    protected DefFingerEventProcessor mDefEventProcessor;
    protected TkFingerprintManager mTkFingerprintManager;

    public TkFingerprintAuthServer(FragmentActivity fragmentActi) {
        init(fragmentActi);
    }

    @Override
    public void authFingerprint(FingerprintResultListener listener) {
        authFingerprint(listener, null);
    }

    @Override
    public void cancelAuthFingerprint() {
        if (null != mTkFingerprintManager) {
            mTkFingerprintManager.notifyAuthenticationCancelled();
        }
    }

    @Override
    public void clearLocalAuthFingerprintIds() {
        // An empty value is what getLocalFingerprintIds turns into null, so once read back
        // isOpenFingerprintAuth is false and no change is reported.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "localFingerprintIds");
            jsonObject.put("value", "");
            jsonObject.put("isEncrypt", "0");
            TkPluginMsgHelper.getInstance().call(50042, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields null on an empty value or any failure, such as an unparseable reply or a missing or
     * empty results array, so callers see only a non-empty string or null.
     */
    private String getLocalFingerprintIds() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "localFingerprintIds");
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
    public String getSysFingerprintIds() {
        return mTkFingerprintManager.getSysFingerprintIds();
    }

    private void init(FragmentActivity fragmentActi) {
        mTkFingerprintManager = TkFingerprintManager.getInstance();
        mDefEventProcessor = new DefFingerEventProcessor(this, fragmentActi);
    }

    /**
     * Only a saved, non-empty value that differs from the current system IDs counts; no saved
     * value, or a value equal to the current IDs, yields false.
     */
    @Override
    public boolean isFingerprintChanged() {
        if (null == mTkFingerprintManager) return false;
        String localFingerprintIds = getLocalFingerprintIds();
        if (!TextUtils.isEmpty(localFingerprintIds) && !localFingerprintIds.equals(mTkFingerprintManager.getSysFingerprintIds())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isHardwareSupported() {
        return mTkFingerprintManager.isSupport();
    }

    @Override
    public boolean isHasEnrolledFingerprints() {
        return mTkFingerprintManager.isHasEnrolledFingerprints();
    }

    @Override
    public boolean isHasEnrolledFingerprintsWithTip() {
        // Unlike authFingerprint, this raises the add-fingerprint event without consulting any
        // interceptor.
        if (!isHasEnrolledFingerprints()) {
            // 如果未添加指纹，则给出提示
            mDefEventProcessor.onAddFingerEvent();
            return false;
        }
        return true;
    }

    @Override
    public boolean isOpenFingerprintAuth() {
        return !TextUtils.isEmpty(getLocalFingerprintIds());
    }

    @Override
    public void authFingerprint(FingerprintResultListener listener, IFingerEventIntercept intercept) {
        // 如果未实现拦截器，则使用默认拦截器（不拦截任何事件）
        if (null == intercept) intercept = new DefFingerEventIntercept();
        // 设置指纹事件拦截器
        listener.setFingerEventIntercept(intercept);
        // 设置默认指纹事件处理器
        listener.setDefFingerEventProcessor(mDefEventProcessor);

        // 指纹是否有变化？
        if (isFingerprintChanged()) {
            // This check comes before the enrolment check, so authentication never starts while
            // the current IDs differ from the saved copy.
            if (!intercept.onInterceptFingerIdChangedEvent()) {
                mDefEventProcessor.onFingerIdChangedEvent();
            }
            return;
        }

        // 是否添加指纹？
        if (!isHasEnrolledFingerprints()) {
            if (!intercept.onInterceptAddFingerEvent()) {
                mDefEventProcessor.onAddFingerEvent();
            }
            return;
        }
        // The system IDs are captured only after both checks pass, just before the manager starts.
        listener.init(this);
        listener.setBusinessType(BusinessType.AUTH);
        mTkFingerprintManager.setFingerprintResultListener(listener);

        // Authentication that is already running is not restarted; the ready event is raised
        // directly so the tip dialog appears again.
        if (!mTkFingerprintManager.isAuthenticating()) {
            mTkFingerprintManager.startAuthenticate();
        } else {
            if (!intercept.onInterceptReadyFingerAuthEvent()) {
                mDefEventProcessor.onReadyFingerAuthEvent();
            }
        }
    }
}
