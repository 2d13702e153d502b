/*
 * Base presenter for counter steps that submit a payment and route the outcome. onInit loads the
 * trade order and the trade model for the process id from the session. startPay hands a
 * PayRequestBuilder to the model, and payCallback turns each outcome into a FragmentAction for the
 * view's acceptNavigation: result page 107, CVV2 104, SMS captcha 105, password check 106,
 * extra-validation entry 108, or dialog 115. The handle*Result methods resume paying after a
 * throttling or extra-validation step returns. Subclasses fill in the password and SMS error
 * hooks.
 */
package com.norlatix.counter.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.ActionFactory;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.FragmentAction;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.checkout.TradeLogger;
import com.norlatix.counter.checkout.VerifyPasswordAction;
import com.norlatix.counter.model.WithdrawHandler;
import com.norlatix.counter.model.WithdrawView;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.data.request.TradeInfo;
import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.api.DialogInfo;

public abstract class PayPresenter<T extends BaseView> extends BasePresenter<T> {
    private static final String TAG = "counter_PayPresenter";

    /**
     * Trade order and trade model for this process, both set in onInit; every method that reads
     * them must run after onInit.
     */
    protected TradeInfo counterProcess;
    protected WithdrawHandler payManager;
    private String processId;
    private String processType;

    public PayPresenter(Class<T> viewClass) {
        super(viewClass);
    }

    @Override
    protected void onInit(Bundle arguments) {
        super.onInit(arguments);

        // The process id keys all session storage and is copied into the arguments of each step
        // started from here, so a missing or empty id fails at init instead of later.
        processId = getArguments().getString("processId");
        if (TextUtils.isEmpty(processId)) {
            throw new IllegalArgumentException("process is null");
        }

        // Read from session storage under the process id; the fragments build their page-tracking
        // names from it.
        processType = getSession().getStorage().getString(processId, "processType");
        counterProcess = TradeModelManager.getTradeOrder(getSession(), processId);
        payManager = TradeModelManager.createTradeModel(getSession(), processId);
    }

    /**
     * Copies the current choices from the trade order into a new request: pay type, selected
     * coupon, term and the term's bind id.
     */
    protected PayRequestBuilder createPayRequest() {
        return new PayRequestBuilder()
                .setPayType(counterProcess.getCurPayType())
                .setCouponId(counterProcess.getSelectedCouponName())
                .setTerm(counterProcess.getCurPayTerm())
                .setBindId(counterProcess.getTermBindId());
    }

    protected void startPay(PayRequestBuilder requestBuilder) {
        WalletLogger.debug(TAG, "start pay");
        // The progress indicator stays up until one of payCallback's methods hides it.
        showProgress(true);
        payManager.pay(requestBuilder, payCallback);
        TradeLogger.logDoPay(TradeLogger.createTradeInfo(requestBuilder, counterProcess.getTradeType()));
    }

    protected void showProgress(boolean show) {
        // -1 is sent as the progress tag.
        getView().handleProgress(-1,show);
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessType() {
        return processType;
    }

    /**
     * Checked in order: throttling code 2 opens the SMS captcha step with the "tailNo" from args,
     * and code 3 opens CVV2. Otherwise RESULT_OK restarts payment with a null builder, and any
     * other code is passed on through navigateWithResult.
     */
    protected void handleThrottlingResult(int actionCode, Bundle args) {
        Log.d(TAG, "handle throtting result, data is null : " + (args == null));
        if (CounterResults.isThrottlingCode2(actionCode, args)) {
            navigateToSmsCaptcha(args.getString("tailNo"));
            return;
        }

        if (CounterResults.isThrottlingCode3(actionCode, args)) {
            navigateToCvv2();
            return;
        }

        if (actionCode == Activity.RESULT_OK) {
            Log.d(TAG, "handleThrottingResult success, start pay");
            startPay(null);
        } else {
            navigateWithResult(actionCode, args);
        }
    }

    protected void handleExtraValidateResult(int actionCode, Bundle data) {
        if (actionCode == Activity.RESULT_OK) {
            Log.d(TAG, "extra validate success, start pay");
            startPay(null);
        } else {
            Log.d(TAG, "extra validate not ok, goto result");
            // Example: with data null, errCode stays 2 and errMsg falls back to
            // norlatix_query_failed; the jump back then carries code 2 and that message.
            int errCode = 2;
            if (data != null) {
                errCode = data.getInt("code", errCode);
            }

            String errMsg = data != null ? data.getString("message") : null;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = getSession().getContext().getString(R.string.norlatix_query_failed);
            }

            // The failed result page (107) is queued first, then the tagged back-navigation with
            // the original actionCode.
            navigateForward(107,
                    ResultBundles.buildFailedBundle(getProcessId(), errMsg, null));
            navigateBackWithResult(actionCode, CounterResults.buildResultBundle(errCode, errMsg));
        }
    }

    protected void navigateWithResult(int resultCode, Bundle requestData) {
        FragmentAction action = ActionFactory.action(resultCode, requestData);
        getView().acceptNavigation(action);
    }

    protected void navigateBackWithResult(int resultCode, Bundle requestData) {
        // "counterJumpBack" is the same tag CheckPasswordFragment.jumpBack finishes with.
        FragmentAction action = ActionFactory.actionWithTag(resultCode, requestData, "counterJumpBack");
        getView().acceptNavigation(action);
    }

    public void navigateForward(int requestCode, Bundle requestArgs) {
        FragmentAction action = ActionFactory.bundleAction(requestArgs, requestCode);
        getView().acceptNavigation(action);
        WalletLogger.debug(TAG, "navigate forward : " + requestCode);
    }

    public void navigateToCvv2() {
        Bundle args = new Bundle();
        args.putString("processId", processId);
        navigateForward(104, args);
    }

    public void navigateToSmsCaptcha(String tailNo) {
        Bundle args = new Bundle();
        args.putString("tailNo", tailNo);
        args.putString("processId", processId);
        navigateForward(105, args);
    }

    /**
     * The entry receives only the process id, under the given request code.
     */
    public void navigateEntry(int requestCode, Entry entry) {
        Bundle args = new Bundle();
        args.putString("processId", processId);
        FragmentAction action = ActionFactory.entryActionWithArgs(entry, requestCode, args);
        getView().acceptNavigation(action);
        WalletLogger.debug(TAG, "navigate entry: " + requestCode);
    }

    public void navigateDialog(int requestCode, DialogInfo dialogInfo) {
        navigateDialog(requestCode, dialogInfo, null);
    }

    /**
     * The callback may be null, as the two-argument overload passes.
     */
    public void navigateDialog(int requestCode, DialogInfo dialogInfo, VerifyPasswordAction.Callback callback) {
        FragmentAction action = ActionFactory.verifyPasswordAction(dialogInfo, requestCode, callback);
        getView().acceptNavigation(action);
        WalletLogger.debug(TAG, "navigate dialog: " + requestCode);
    }

    /**
     * Id and type are taken from counterProcess, not from the stored fields. checkPassCanBack is
     * true only for USER_TRIGGER and NORMAL. A validatePass event records the reason's name.
     */
    public void navigateToValidatePass(ValidateReason reason) {
        Bundle args = new Bundle();
        args.putString("processId", counterProcess.getProcessId());
        args.putString("processType", counterProcess.getProcessType());
        args.putBoolean("checkPassCanBack", isBackable(reason));
        navigateForward(106, args);

        EventBuilder builder = EventBuilder.create();
        builder.name("validatePass");
        builder.put("reason", reason.toString());
        EventTracker.track(builder);
    }

    private boolean isBackable(ValidateReason reason) {
        return reason == ValidateReason.USER_TRIGGER || reason == ValidateReason.NORMAL;
    }

    /**
     * Hook called from payCallback.onSmsError after progress is hidden; the default does nothing.
     */
    protected void onSmsCaptchaError() {
        // do nothing
    }

    /**
     * Hook that payCallback.onPassError calls, passing its validPassword flag as forgetPass; empty
     * by default.
     */
    protected void onPayPassError(boolean forgetPass, String mobile, String ticket) {

    }

    /**
     * Every callback hides progress first and then routes.
     */
    protected final WithdrawView payCallback = new WithdrawView() {
        @Override
        public void onResultWithFinish(Bundle resultData, Bundle activityResultData, boolean showResult) {
            WalletLogger.debug(TAG, "do pay success");
            showProgress(false);
            if (showResult) {
                // With showResult false, the result page is skipped and only the back navigation
                // is queued.
                navigateForward(107, resultData);
            }
            navigateBackWithResult(Activity.RESULT_OK, activityResultData);
        }

        @Override
        public void onFailure(DialogInfo dialogInfo) {
            WalletLogger.debug(TAG, "do pay need dialog verify");
            showProgress(false);
            navigateDialog(115, dialogInfo);
        }

        @Override
        public void onPayResult(Entry entry) {
            WalletLogger.debug(TAG, "do pay need extra validate");
            showProgress(false);
            navigateEntry(108, entry);
        }

        @Override
        public void onPassError(boolean validPassword, String mobile, String ticket) {
            WalletLogger.debug(TAG, "do pay pay pass error");
            showProgress(false);
            onPayPassError(validPassword, mobile, ticket);
        }

        @Override
        public void onBack() {
            WalletLogger.debug(TAG, "do pay need cvv2");
            showProgress(false);
            navigateToCvv2();
        }

        @Override
        public void onNeedSmsCaptcha(String tailNo) {
            WalletLogger.debug(TAG, "do pay need sms captcha");
            showProgress(false);
            navigateToSmsCaptcha(tailNo);
        }

        @Override
        public void onResult(Bundle resultData, Bundle activityResultData) {
            WalletLogger.debug(TAG, "do pay failed");
            showProgress(false);
            // On failure, the result page gets the process id, and the activity result goes back
            // as RESULT_CANCELED with business_err_code 256.
            resultData.putString("processId", counterProcess.getProcessId());
            navigateForward(107,resultData);
            activityResultData.putInt("business_err_code", 256);
            navigateBackWithResult(Activity.RESULT_CANCELED, activityResultData);
        }

        @Override
        public void showMessage(String msg) {
            WalletLogger.debug(TAG, "trade result finger changed, use pass");
            showProgress(false);
            // showMessage and onNeedPayPass both pass the server message as the SERVER_THROTTING
            // description, so the password step is opened with checkPassCanBack false.
            navigateToValidatePass(ValidateReason.SERVER_THROTTING.setDesc(msg));
        }

        @Override
        public void onNeedPayPass(String msg) {
            WalletLogger.debug(TAG, "trade result need pay pass, reason: " + msg);
            showProgress(false);
            navigateToValidatePass(ValidateReason.SERVER_THROTTING.setDesc(msg));
        }

        @Override
        public void onSmsError() {
            WalletLogger.debug(TAG, "do pay sms captcha error");
            showProgress(false);
            onSmsCaptchaError();
        }
    };
}
