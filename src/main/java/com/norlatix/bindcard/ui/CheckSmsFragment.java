/*
 * Collects the SMS verification code for a card-binding process and submits it to complete the
 * bind. The masked phone number comes from the arguments and is shown highlighted in a prompt, and
 * a 60-second resend countdown starts when the activity is created. Tapping done runs
 * checkSmsCaptcha, which rejects empty input and uses mIsBinding to block a second submission
 * before handing the code to BindCardModel. The model's callback clears that flag and dismisses
 * the progress dialog, then shows an error or the expiry dialog, opens the union card page, or
 * finishes with the bound card. Resends go through BankCardApi with the same process id, and only
 * a successful resend restarts the countdown.
 */
package com.norlatix.bindcard.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.bindcard.BindCardFailedDialogHelper;
import com.norlatix.bindcard.R;
import com.norlatix.bindcard.exception.BindCardException;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.ErrorDialogException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.RangedErrorCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.SmsCountDownButton;
import com.norlatix.wallet.component.edit.CaptchaSpaceEditText;
import com.norlatix.wallet.service.BankCardApi;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CheckSmsFragment extends BasePaymentProcessFragment {
    private static final String TAG = "CheckSmsFragment";

    /**
     * Request code for the union card page; an OK result for it in doFragmentResult re-runs
     * checkSmsCaptcha with the code still in the field.
     */
    private static final int REQUEST_OPEN_UNION_CARD = 1000;
    /**
     * A result arriving for this request code simply finishes this fragment.
     */
    private static final int REQUEST_FINISH = 1001;
    /**
     * Length of the countdown, used both when the page opens and after each successful resend.
     */
    private static final int SMS_COUNTDOWN_SECONDS = 60;

    private String mPhoneNumber;

    private View mFaqView;
    private View mErrorMsgView;
    private CaptchaSpaceEditText mCaptchaEdit;
    private SmsCountDownButton mCountDownButton;
    private View mDoneView;
    private TextView mPhoneText;
    /**
     * True from the moment checkSmsCaptcha starts a bind until a BindCardCallback method runs;
     * while it is true, further confirm taps are dropped, so only one bind request is in flight.
     */
    private boolean mIsBinding;

    /**
     * Handles resend requests. Code 2000004 is treated as an expired process and shows the expiry
     * dialog. Other errors mark the error and toast its description.
     */
    private RangedErrorCallback<NorlatixResponse> mSmsSendCallback =
            new RangedErrorCallback<NorlatixResponse>(BundleActivator.getAppContext()) {

        @Override
        protected boolean handleCode2000004(int code, String desc, NorlatixResponse result) {
            WalletLogger.debug(TAG, "process expired");

            showExpiredDialog();
            return true;
        }

        @Override
        protected void handleError(int code, String desc, Throwable error) {
            super.handleError(code, desc, error);

            WalletLogger.debug(TAG, "handleError errorCode : " + code + " ; errorDesc : " + desc);

            markError(code, desc);
            showToast(desc);
        }

        @Override
        protected void handleSuccess(NorlatixResponse result) {
            super.handleSuccess(result);

            WalletLogger.debug(TAG, "send sms success");

            markNormal();
            // The countdown restarts only after the server accepted the resend; the error path
            // does not start it.
            mCountDownButton.startCountDown(SMS_COUNTDOWN_SECONDS, true);
            trackAction("sendSuccess");
        }
    };

    /**
     * Receives the outcome of bindCardWithOptions. Every branch first clears mIsBinding and
     * dismisses the progress dialog, so the user can submit again after any outcome.
     */
    private BindCardModel.BindCardCallback mBindCardCallback =
            new BindCardModel.BindCardCallback() {
        @Override
        public void onTailNum(String errorDesc) {
            WalletLogger.debug(TAG, "need sms captcha");
            mIsBinding = false;
            dismissProgressDialog();
            trackAction("bindCardNeedSmsCaptcha");
        }

        @Override
        public void onSmsError() {
            WalletLogger.debug(TAG, "sms captcha invalid");
            mIsBinding = false;
            dismissProgressDialog();
            // An invalid code shows the inline error line instead of a toast; mCaptchaWatcher
            // hides it again on the next edit.
            setErrorVisible(true);
            trackAction("smsCaptchaError");
        }

        @Override
        public void onRetry() {
            WalletLogger.debug(TAG, "process expired");
            mIsBinding = false;
            dismissProgressDialog();
            showExpiredDialog();
            trackAction("bindCardProcessExpired");
        }

        @Override
        public void onUnionPayResult(String unionPayLinkText, String unionPayLinkUrl) {
            WalletLogger.debug(TAG, "open union pay");
            mIsBinding = false;
            dismissProgressDialog();

            Bundle args = new Bundle();
            args.putString("chinaUnionPayTitle", unionPayLinkText);
            args.putString("chinaUnionPayUrl", unionPayLinkUrl);
            // The union card page sets RESULT_OK when confirmed, and doFragmentResult then retries
            // the bind with the same code.
            startFragmentForResult(OpenChinaUnionCardFragment.class, args, REQUEST_OPEN_UNION_CARD,
                    null, CommonActivity.class);

            trackAction("bindCardNeedOpenUnionPay");
        }

        @Override
        public void onError(int errorCode, String errorDesc, Throwable error) {
            WalletLogger.debug(TAG, "bind card error, errorCode : " + errorCode + " ; "
                    + "errorDesc : " + errorDesc);
            mIsBinding = false;
            dismissProgressDialog();
            markError(errorCode, errorDesc);
            trackAction("bindCardError");

            // BindCardException and unrecognised errors both get a short toast. Only
            // ErrorDialogException carries a dialog message, so only it gets the failure dialog
            // with the card check error title.
            if (error instanceof BindCardException) {
                AppUtils.showShortToast(getActivity(), errorDesc);
            } else if (error instanceof ErrorDialogException) {
                BindCardFailedDialogHelper.showFailedDialog(CheckSmsFragment.this,
                        getString(R.string.norlatix_bind_card_bank_card_check_error_title),
                        ((ErrorDialogException) error).getDialogMessage(),
                        errorCode,
                        null);
            } else {
                AppUtils.showShortToast(getActivity(), errorDesc);
            }
        }

        @Override
        public void onSuccess(BankCard bankCard, Entry entry) {
            WalletLogger.debug(TAG, "bind card success");
            trackAction("bindCardSuccess");
            mIsBinding = false;
            dismissProgressDialog();
            markNormal();

            // A returned entry is opened as a follow-up page; the bind result below is still set
            // and the fragment finishes either way.
            if (entry != null) {
                WalletLogger.debug(TAG, "go to success-web");
                EntryManager.getInstance().enterEntry(entry.mId, getActivity(), entry.mUrl, null,
                        -1);
            }

            // The caller receives the process id, the bind id and the whole serializable BankCard.
            Bundle result = new Bundle();
            result.putString("processId", getProcessId());
            result.putString("bindId", bankCard.mBindId);
            result.putSerializable("bankCard", bankCard);
            setResult(RESULT_OK, result);
            finish();
        }
    };

    /**
     * Fired by the countdown button's restart action. It requests a new SMS for the current
     * process, and mSmsSendCallback decides whether the countdown starts again.
     */
    private SmsCountDownButton.OnRestartListener mResendListener = new SmsCountDownButton.OnRestartListener() {
        @Override
        public void onRestart() {
            trackAction("sendSmsCaptcha");

            ServiceCache.getInstance(BankCardApi.class)
                    .sendSmsCaptcha(getProcessId()).enqueue(mSmsSendCallback);
        }
    };

    private TextWatcher mCaptchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides a visible error, so an "invalid code" message disappears as soon as
            // the user starts correcting the code.
            if (mErrorMsgView.getVisibility() == View.VISIBLE) {
                setErrorVisible(false);
            }
        }
    };

    private ThrottledClickListener mConfirmClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            checkSmsCaptcha();
        }
    };

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);

        // Reads the argument bundle passed in as savedInstanceState. A missing or empty masked
        // number throws, so the page cannot be built without it.
        mPhoneNumber = savedInstanceState.getString("phoneNumberWithMask");
        if (TextUtils.isEmpty(mPhoneNumber)) {
            WalletLogger.debug(TAG, "phone number is null");
            throw new IllegalArgumentException("phone number is null");
        }
    }

    @Override
    public void doBackPressed() {
        super.doBackPressed();

        WalletLogger.debug(TAG, "doBackPressed");
        trackAction("back");
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_bind_card_check_sms,
                container, false);

        mFaqView = root.findViewById(R.id.tv_faq_check_sms);
        mErrorMsgView = root.findViewById(R.id.tv_err_msg_check_sms);
        mCaptchaEdit = root.findViewById(R.id.scet_check_sms);
        mCountDownButton = root.findViewById(R.id.scb_send_check_sms);
        mDoneView = root.findViewById(R.id.tv_done_check_sms);

        mPhoneText = root.findViewById(R.id.tv_phone_check_sms);
        mPhoneText.setText(Html.fromHtml(getString(R.string.norlatix_check_sms_phone_prompt,
                mPhoneNumber)));

        // highlight the masked phone number
        Spanned html = Html.fromHtml(getString(R.string.norlatix_check_sms_phone_prompt,
                mPhoneNumber));
        // The colour span covers the first occurrence of the masked number in the rendered prompt.
        // For instance, the prompt "Code sent to 138****0000" gives index 13, and the 11-character
        // number spans 13 to 24.
        String subString = mPhoneNumber;
        int index = html.toString().indexOf(subString);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(html);
        spannable.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.norlatix_color_131c31)),
                index, index + subString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mPhoneText.setText(spannable);

        return root;
    }

    @Override
    public void doActivityCreated(Bundle state) {
        setTitle("");
        mCountDownButton.setOnRestartListener(mResendListener);
        mCountDownButton.setRestartText(R.string.norlatix_check_sms_captcha_resend);
        mCountDownButton.setProgressText(R.string.norlatix_check_sms_captcha_wait_s);
        mCountDownButton.setResendTextColor(R.color.airstar_color_blue);
        mDoneView.setOnClickListener(mConfirmClickListener);
        mFaqView.setOnClickListener(v -> {
            ComponentRegistry.hideSoftInput(mCaptchaEdit);
            ProcessDialogUtils.showSmsCaptchaFaq(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The first countdown starts here without this fragment sending a request; later SMS are
        // requested only through mResendListener.
        mCountDownButton.startCountDown(SMS_COUNTDOWN_SECONDS, true);

        mCaptchaEdit.requestFocusWithIme();

        trackAction("open");
    }

    @Override
    public void doResume() {
        super.doResume();

        WalletLogger.debug(TAG, "doResume");
        TrackingUtils.recordPageStart(getActivity(), TAG);
        trackAction("resume");
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);

        WalletLogger.debug(TAG, "do result req : " + requestCode + " ; " + "res : " + resultCode);

        // -1 is the value of Activity.RESULT_OK, so only a confirmed union card page triggers a
        // retry. Cancelling it leaves the user on this page.
        if (requestCode == REQUEST_OPEN_UNION_CARD && -1 == resultCode) {
            checkSmsCaptcha();
        } else if (requestCode == REQUEST_FINISH) {
            finish();
        }
    }

    @Override
    public void doPause() {
        super.doPause();

        WalletLogger.debug(TAG, "doPause");
        TrackingUtils.recordPageEnd(getActivity(), TAG);
        trackAction("pause");
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the error line keeps its space and the layout
     * does not shift when it toggles.
     */
    private void setErrorVisible(boolean visible) {
        if (visible) {
            mErrorMsgView.setVisibility(View.VISIBLE);
        } else {
            mErrorMsgView.setVisibility(View.INVISIBLE);
        }
    }

    private void checkSmsCaptcha() {
        WalletLogger.debug(TAG, "check sms captcha");

        String smsCaptcha = mCaptchaEdit.getResult();
        // An empty code shows the inline error and returns before the click is tracked.
        if (TextUtils.isEmpty(smsCaptcha)) {
            WalletLogger.debug(TAG, "input captcha is empty");
            setErrorVisible(true);
            return ;
        }

        trackAction("buttonClicked");
        // Taps made while a bind is running are still tracked but do not start a second request.
        if (!mIsBinding) {
            mIsBinding = true;
            bindCard(smsCaptcha);
        }
    }

    private void bindCard(String smsCaptcha) {
        WalletLogger.debug(TAG, "start bind card");

        showProgressDialog(R.string.norlatix_handle_loading);

        // isTermPay is read from the session data under this process id and passed to the model
        // along with the shared session.
        boolean isTermPay =
                getSession().getData().getBoolean(getProcessId(), "isTermPay");

        BindCardModel model = new BindCardModel(getSession());
        model.bindCardWithOptions(getProcessId(), smsCaptcha, isTermPay, mBindCardCallback);
    }

    /**
     * Every event from this page is recorded under "checkSms", with the action as the "actionType"
     * value.
     */
    private void trackAction(String action) {
        TrackingUtils.recordEvent("checkSms", "actionType", action);
    }
}
