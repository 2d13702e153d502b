/*
 * Backs the payment password page and its optional guide to turn on password-free or fingerprint
 * payment. onInit reads the back flag, the session guide and the process kind. Those fields then
 * decide submit eligibility, which entrance is stored when the switch opens, and which tracking
 * event is sent. A finished password becomes a pay request, and results from child screens are
 * routed by request code.
 */
package com.norlatix.counter.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.util.ObjectUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.wallet.api.ProcessInfo;

import java.util.HashMap;
import java.util.Map;

public class PasswordPresenter extends PayPresenter<PasswordContract.View> implements PasswordContract.Presenter {
    private static final String TAG = "counter_passwordPS";
    /**
     * passCanBack comes from the checkPassCanBack argument, guideInfo and payType from the session
     * guide, and the two process flags from the process type; all are set in onInit.
     */
    private boolean passCanBack;
    private PayGuide guideInfo;
    private String payType;
    private boolean isNormalPay;
    private boolean isInstallment;

    public PasswordPresenter() {
        super(PasswordContract.View.class);
    }

    @Override
    public boolean canSubmit() {
        // True only when every clause holds. Fingerprint guides also need passwordless payment to
        // be settable for this user, while other pay types skip that check. The process must be
        // normal or installment pay, back must be allowed, and the guide must have neither
        // protocol title nor URL. For example, a PWD_FREE guide in a normal pay process with back
        // allowed and no protocol gives true, but a non-empty protocol title gives false.
        return (TextUtils.equals(payType, "FINGER_PRINT")
                ? FingerprintUtils.isPasswordlessPaymentSettable(getContext(), getSession().getUserId()) : true)
                && (isNormalPay || isInstallment)
                && passCanBack
                && ObjectUtils.isEmpty(guideInfo.mProtocolTitle)
                && ObjectUtils.isEmpty(guideInfo.mProtocolUrl);
    }

    @Override
    public boolean isBackEnabled() {
        return passCanBack;
    }

    @Override
    protected void onPayPassError(boolean allowBack, String errCode, String errDesc) {
        // Base handling runs first; then the view is told the password failed and is handed the
        // error code, description and back flag.
        super.onPayPassError(allowBack, errCode, errDesc);
        getView().onPasswordError();
        getView().showAgreementState(errCode, errDesc, allowBack);
    }

    @Override
    public void onSwitch(boolean isOpen) {
        // The switch choice is saved on every call, open or closed, but an entrance is stored only
        // when opening; for fingerprint guides, a normal pay process takes precedence over
        // installment.
        getSession().getData().put(getProcessId(), "preSwitch", Boolean.valueOf(isOpen));
        if (isOpen) {
            if (TextUtils.equals(payType, "PWD_FREE")) {
                if (isNormalPay) {
                    getSession().getData().put(getProcessId(), "entrance", "PAY_PASS_PAGE");
                }
            } else if (TextUtils.equals(payType, "FINGER_PRINT")){
                if (isNormalPay) {
                    getSession().getData().put(getProcessId(), "entrance", "PAY_PASS_PAGE");
                } else if (isInstallment) {
                    getSession().getData().put(getProcessId(), "entrance", "CREDIT_INSTALL_PAY_PASS_PAGE");
                }
            }
        }
        // Tracked as a button action; a dismissal tracks the guide variant instead.
        trackSwitch(true);
    }

    private void trackSwitch(boolean isButton){
        String event = "";
        String element = "";
        String page = "";
        String value = "";
        if (TextUtils.equals(payType, "PWD_FREE")) {
            if (isNormalPay) {
                event = "password_pay_free_switch";
                element = isButton ? "开启免密开关按钮" : "免密引导开关";
                page = "现金收银台输入密码页_开启免密";
                value = "1";
            } else {
                // Password-free guides are only tracked for normal pay, and other pay types are
                // not tracked at all.
                return;
            }
        } else if (TextUtils.equals(payType, "FINGER_PRINT")) {
            if (isNormalPay) {
                event = "password_pay_finger_switch";
                element = isButton ? "开启指纹开关按钮" : "指纹引导开关";
                page = "现金收银台输入密码页_开启指纹";
                value = "1";
            } else if (isInstallment) {
                event = "installment_password_pay_finger_switch";
                element = isButton ? "开启指纹开关按钮" : "指纹引导开关";
                page = "信用卡分期输入密码页_开启指纹";
                value = "1";
            }
        } else {
            return;
        }

        EventTracker.trackAppExpose(page, event, element, value);
    }

    @Override
    public void onSwitchDismiss() {
        trackSwitch(false);
    }

    @Override
    public void onPasswordInput(String password) {
        PayRequestBuilder request = createPayRequest().setPayPass(password);
        // Marks this attempt as a password payment rather than a fingerprint one before the
        // request is started.
        counterProcess.setUseFingerPay(false);
        WalletLogger.debug(TAG, "password input finished");
        startPay(request);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "handle result, requestCode: " + requestCode + " resultCode: " + resultCode);
        Bundle args = data == null ? null : data.getExtras();

        // Same routing as the other pay steps: throttling for 104 and 105, a retry on RESULT_OK
        // for 115, extra validation for 108, otherwise finish with the result.
        if (requestCode == 104) {
            handleThrottlingResult(resultCode, args);
        } else if (requestCode == 115) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "dialog return ok dopay now");
                startPay(null);
            }
        } else if (requestCode == 105) {
            handleThrottlingResult(resultCode, args);
        } else if (requestCode == 108) {
            handleExtraValidateResult(resultCode, args);
        } else {
            navigateWithResult(resultCode, args);
        }
    }

    @Override
    public void onAgreementClick() {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("title", guideInfo.mProtocolTitle);
        infoMap.put("url", guideInfo.mProtocolUrl);
        com.norlatix.common.entry.Entry entry = EntryFactory.create("norlatix.agreement", com.norlatix.common.entry.Entry.EntryType.WEB);
        entry.mUrl = guideInfo.mProtocolUrl;
        entry.mExtraData = infoMap;
        // The agreement page returns under code 110, which handleResult sends to
        // navigateWithResult.
        navigateEntry(CounterContract.REQUEST_AGREEMENT, entry);
        WalletLogger.debug(TAG, "click agreement detail");
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        Bundle args = getArguments();
        String processId = getProcessId();
        String processType = getProcessType();
        // Back stays enabled when the argument is absent; without a guide in the session, payType
        // stays null, so switch handling and tracking take no type-specific branch.
        passCanBack = args.getBoolean("checkPassCanBack", true);
        guideInfo = (PayGuide) getSession().getData().get(processId, "guideOpen");
        if (guideInfo != null) {
            payType = guideInfo.mGuidePayType;
        }

        isNormalPay = ProcessInfo.isPayProcess(processType);
        isInstallment = ProcessInfo.isInstallmentPay(processType);
        getView().showPasswordPage(processId, guideInfo);
        WalletLogger.debug(TAG, "on init, savedState is null: " + (savedState == null));
    }
}
