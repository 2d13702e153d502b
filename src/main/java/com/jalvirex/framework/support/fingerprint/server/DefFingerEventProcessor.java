/*
 * Default handling of the events the fingerprint servers raise before and during authentication.
 * The add-fingerprint and fingerprint-changed events are only logged, while the ready event shows
 * a single-button tip dialog that is built once and reused until it is dismissed or cancelled. The
 * result listener rewrites that dialog's text through updateAuthTipDialog on failures and closes
 * it through dismissAuthTipDialog on success. The dialog's cancel button calls back into the
 * owning server to stop authentication.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.dialog.TkNormalDialog;

/**
 * 功能描述：默认指纹事件处理
 */
public class DefFingerEventProcessor implements IFingerEventProcessor {
    /**
     * Built on the first ready event and set back to null on dismissal or cancel, so the next
     * ready event builds a fresh dialog.
     */
    private TkNormalDialog mStartAuthTipDialog;

    /**
     * May be null, in which case the three event handlers return without doing anything.
     */
    private FragmentActivity mFragmentActi;
    private TkFingerprintAuthServer mPresenter;

    public DefFingerEventProcessor(TkFingerprintAuthServer presenter, FragmentActivity fragmentActi) {
        this.mPresenter = presenter;
        this.mFragmentActi = fragmentActi;
    }

    /**
     * Dropping the reference after dismissal keeps updateAuthTipDialog from editing a closed
     * dialog.
     */
    public void dismissAuthTipDialog() {
        if (null != mStartAuthTipDialog) {
            mStartAuthTipDialog.dismiss();
            mStartAuthTipDialog = null;
        }
    }

    @Override
    public void onAddFingerEvent() {
        if (null == mFragmentActi) return;
        Log.d("[指纹识别]-系统设置中未添加指纹！");
    }

    @Override
    public void onFingerIdChangedEvent() {
        if (null == mFragmentActi) return;
        Log.d("[指纹识别]-指纹有变化!");
    }

    @Override
    public void onReadyFingerAuthEvent() {
        if (null == mFragmentActi) return;
        if (null == mStartAuthTipDialog) {
            mStartAuthTipDialog = TkNormalDialog.with()
                    .setTitleIconVisibility(View.VISIBLE)
                    .setTitleImageResource(R.drawable.tk_framework_support_finger_auth_icon)
                    .setTitleText("“" + AppUtil.getAppName(mFragmentActi) + "”的指纹")
                    .setContentText("验证当前手机已有指纹")
                    .setSingleBtnTextOrColor("取消", 0xffe14f3c)
                    .setButtonMode(TkNormalDialog.ButtonMode.SINGLE)
                    .setOnSingleBtnClickListener(new TkNormalDialog.OnSingleBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.cancelAuthFingerprint();
                            mStartAuthTipDialog = null;
                        }
                    });
        }
        // An existing dialog is shown again with whatever text it still holds, including an
        // earlier failure message.
        mStartAuthTipDialog.show(mFragmentActi.getSupportFragmentManager(), "FingerprintAuthTipDialog");
    }

    /**
     * Passing false gives the retry text after one failed match, and passing true gives the
     * locked-out text with the 30-second wait; without a dialog it does nothing.
     */
    public void updateAuthTipDialog(boolean maxError) {
        if (null != mStartAuthTipDialog) {
            if (!maxError) {
                mStartAuthTipDialog
                        .setTitleText("再试一次")
                        .setContentText("指纹验证失败，请重试")
                        .refreshAll();
            } else {
                mStartAuthTipDialog
                        .setTitleText("开通失败")
                        .setContentText("您手机的指纹解锁功能当前不可用，请耐心等待30秒后再次验证")
                        .refreshAll();
            }
        }
    }
}
