/*
 * Runs the SMS step of a payment risk check: the user types a six-digit code, and the screen sends
 * it together with the session and process id. The caller must pass a non-empty "tailNo", which
 * fills the summary text. The countdown button starts when the screen is created. Asking to resend
 * goes through restartListener and sendSmsCallback, and a successful resend restarts the
 * countdown. A confirm tap validates the code locally and then calls checkRisk, whose outcome in
 * payCallback either closes the screen with a result or keeps it open for another try. While the
 * fragment is started, SMS events from EventBus fill in the code automatically.
 */
package com.norlatix.wallet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.RangedErrorCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.norlatix.wallet.api.RiskCheckTask;
import com.norlatix.wallet.component.SmsCountDownButton;
import com.norlatix.wallet.component.edit.SmsCaptchaEditText;
import com.norlatix.wallet.service.BankCardApi;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sms.captcha.event.SmsCaptchaEvent;

public class CheckRiskSmsFragment extends BasePaymentProcessFragment {
    private static final String TAG = "CheckRiskSmsFragment";

    /**
     * The confirm click needs exactly this many characters; any other length, including empty,
     * gets a toast and no request is sent.
     */
    private static final int SMS_CODE_LENGTH = 6;
    /**
     * Used both for the first countdown when the screen is created and for the countdown after
     * each successful resend.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    protected ProgressButton confirmButton;

    private TextView titleView;
    private TextView summaryView;
    private ImageView faqView;
    private SmsCaptchaEditText captchaEditText;
    private SmsCountDownButton countDownButton;
    private String tailNo;

    /**
     * Handles the resend request fired by restartListener; success restarts the countdown, failure
     * shows the server description as a toast.
     */
    private RangedErrorCallback<NorlatixResponse> sendSmsCallback = new RangedErrorCallback<NorlatixResponse>(
            BundleActivator.getAppContext()) {
        @Override
        protected void handleSuccess(NorlatixResponse response) {
            super.handleSuccess(response);
            WalletLogger.debug(TAG, "send sms success");
            markNormal();
            // The second argument is true here, while the initial countdown in doActivityCreated
            // passes false.
            countDownButton.startCountDown(COUNT_DOWN_SECONDS, true);
        }

        @Override
        protected boolean handleCode2000004(int code, String desc, NorlatixResponse response) {
            WalletLogger.debug(TAG, "send-sms process expired");
            showExpiredDialog();
            return true;
        }

        @Override
        protected void handleError(int code, String desc, Throwable tr) {
            super.handleError(code, desc, tr);
            WalletLogger.debug(TAG, "sen sms failed code : " + code + " ; errDesc : " + desc, tr);
            markError(code, desc);
            showToast(desc);
        }
    };

    /**
     * Handles the checkRisk call made by the confirm click. Success, the three-argument error and
     * the four-argument error overload stop the confirm button's progress spinner.
     */
    private RangedErrorCallback<RiskCheckTask> payCallback = new RangedErrorCallback<RiskCheckTask>(
            BundleActivator.getAppContext()) {
        @Override
        protected void handleSuccess(RiskCheckTask response) {
            super.handleSuccess(response);
            confirmButton.stopProgress();
            markNormal();
            // Returns RESULT_OK to whoever opened this screen, then closes it.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected boolean handleRange2(int code, String desc, RiskCheckTask response) {
            // Within range 2, only 2010002 is treated as a wrong code. It shows a toast and leaves
            // the screen open for retyping; other range-2 codes fall through to the base handling.
            if (code == 2010002) {
                showCaptchaError();
                return true;
            }
            return super.handleRange2(code, desc, response);
        }


        @Override
        protected boolean handleRange3(int code, String desc, RiskCheckTask response) {
            Bundle data = new Bundle();
            data.putInt("payThrottingErrorCode", code);
            data.putString("payThrottingErrorDesc", desc);
            // putSerializable only accepts a Serializable, so RiskCheckTask must implement it for
            // this to compile.
            data.putSerializable("payThrottingResult", response);
            setResult(RESULT_THROTTING, data);
            finish();

            return true;
        }

        @Override
        protected boolean handleCode2000004(int code, String desc,
                                            RiskCheckTask response) {
            showExpiredDialog();
            return true;
        }

        @Override
        protected void handleError(int code, String desc, Throwable tr) {
            // Unlike the wrong-code case, a generic failure finishes the screen after the toast.
            super.handleError(code, desc, tr);
            confirmButton.stopProgress();
            markError(code, desc);
            showToast(desc);
            finish();
        }

        @Override
        protected boolean handleError(int errorCode, String errDesc, Throwable tr,
                                      RiskCheckTask response) {
            // Only stops the spinner and leaves the decision to the base class.
            confirmButton.stopProgress();
            return super.handleError(errorCode, errDesc, tr, response);
        }

    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            String smsCaptcha = captchaEditText.getSmsCaptcha();
            // isEmpty runs first, so a null code never reaches length().
            if (TextUtils.isEmpty(smsCaptcha) || smsCaptcha.length() != SMS_CODE_LENGTH) {
                showCaptchaError();
                // The early-return path also reports the click, so every tap is tracked whether or
                // not a request is sent.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            confirmButton.startProgress();
            // The typed code goes as the fourth argument, with an empty third argument; the result
            // arrives in payCallback.
            PlatformApiUtil.checkRisk(getSession(), getProcessId(), "", smsCaptcha,
                    payCallback);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private SmsCountDownButton.OnRestartListener restartListener = new SmsCountDownButton.OnRestartListener() {
        @Override
        public void onRestart() {
            // Requests a new SMS for the same process id; sendSmsCallback restarts the countdown
            // only if the request succeeds.
            RxUtils.executeCall(ServiceCache.getInstance(BankCardApi.class)
                    .sendSmsCaptcha(getProcessId()), sendSmsCallback);
        }
    };

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        // Precondition: a missing or empty "tailNo" makes fragment setup throw instead of showing
        // a blank summary.
        tailNo = arguments.getString("tailNo");
        if (TextUtils.isEmpty(tailNo)) {
            throw new IllegalArgumentException("tailNum is empty");
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // Relies on the view fields assigned in doInflateView, so that method must have run first.
        super.doActivityCreated(savedInstanceState);

        titleView.setText(R.string.norlatix_check_sms_captcha_title);
        // The summary string is formatted with tailNo as its argument.
        summaryView.setText(getString(R.string.norlatix_check_sms_captcha_summary, tailNo));

        confirmButton.setOnClickListener(confirmClickListener);

        countDownButton.setOnRestartListener(restartListener);
        countDownButton.setRestartText(R.string.norlatix_check_sms_captcha_resend);
        countDownButton.setProgressText(R.string.norlatix_check_sms_captcha_wait);

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hides the keyboard of the code field before the FAQ dialog opens over it.
                ComponentRegistry.hideSoftInput(captchaEditText);
                ProcessDialogUtils.showSmsCaptchaFaq(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // begin countdown
        countDownButton.startCountDown(COUNT_DOWN_SECONDS, false);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below assume each layout id is bound to that exact widget type.
        View view = inflater.inflate(R.layout.norlatix_check_sms_captcha, container, false);
        confirmButton = (ProgressButton) view.findViewById(R.id.confirm);

        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.sms_summary);
        faqView = (ImageView) view.findViewById(R.id.faq);
        captchaEditText = (SmsCaptchaEditText) view.findViewById(R.id.sms_captcha);
        countDownButton = (SmsCountDownButton) view.findViewById(R.id.resend);

        return view;
    }

    @Override
    public void doPause() {
        super.doPause();

        // The page name joins the process type and a suffix; a type "pay" would give
        // "pay_CheckRiskSms". doResume uses the same name for the matching start.
        TrackingUtils.recordPageEnd(getActivity(), getProcessType() + "_CheckRiskSms");
    }

    @Override
    public void doResume() {
        super.doResume();

        TrackingUtils.recordPageStart(getActivity(), getProcessType() + "_CheckRiskSms");
    }

    @Override
    public void doStart() {
        super.doStart();

        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated starts safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void doStop() {
        super.doStop();
        // SMS events that arrive after this point are not delivered to this fragment until doStart
        // registers it again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmsCaptchaEvent e) {
        String sms = e.getCaptchaCode();
        captchaEditText.setText(sms);
        captchaEditText.setSelection(captchaEditText.getText().length());
    }

    private void showCaptchaError() {
        showToast(R.string.norlatix_check_sms_captcha_code_error);
    }
}
