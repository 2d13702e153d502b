/*
 * Collects the SMS captcha for a counter process, driven by SmsPresenter. showTailNumber sets up
 * the page once the presenter has the tail number: summary text, submit and resend listeners, the
 * FAQ link and the first resend countdown. On submit, the code in the field goes to the presenter,
 * whether typed or filled in automatically. Between doStart and doStop the fragment is registered
 * on the EventBus, so a SmsCaptchaEvent can fill the field. The presenter reports back through
 * showError, onSmsExpired, onResendSuccess, startCountdown, handleProgress and acceptNavigation.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.listener.TextWatcherAdapter;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.FragmentAction;
import com.norlatix.counter.presenter.SmsContract;
import com.norlatix.counter.presenter.SmsPresenter;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.norlatix.wallet.component.SmsCountDownButton;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sms.captcha.event.SmsCaptchaEvent;

public class CheckSmsFragment extends BasePaymentProcessFragment implements SmsContract.View {
    private static final String TAG = "counter_checkSms";
    private ProgressButton submitButton;
    private SafeEditText smsInput;
    private TextView summaryView;
    private View dividerView;
    private TextView errorView;
    private SmsCountDownButton resendButton;
    private TextView faqView;

    private SmsPresenter getSmsPresenter() {
        return (SmsPresenter) getPresenter();
    }

    @Override
    public void showTailNumber(String tailNum, int interval) {
        // The title is blanked.
        setTitle("");

        summaryView.setText(getString(R.string.norlatix_counter_check_sms_sumamry, tailNum));
        submitButton.setOnClickListener(submitClickListener);

        resendButton.setOnRestartListener(restartListener);
        resendButton.setRestartText(R.string.norlatix_check_sms_captcha_resend);
        resendButton.setProgressText(R.string.norlatix_check_sms_captcha_wait);

        faqView.setOnClickListener(view -> {
            ProcessDialogUtils.showSmsCaptchaFaq(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The countdown length comes from the presenter's interval.
        resendButton.startCountDown(interval,true);

        smsInput.requestFocus();
        // Submit is enabled only while the field is non-empty. Any change that inserts characters
        // (count > 0) calls setConfirmEnabled(false), which hides the error view and restores the
        // divider color.
        smsInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                submitButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (count > 0) {
                    setConfirmEnabled(false);
                }
            }
        });

        // Starts disabled because the field starts empty.
        submitButton.setEnabled(false);
    }

    @Override
    public void onSmsExpired() {
        resetCaptchaState();
    }

    /** The captcha of an expired process is void: the field is cleared, and submit goes off. */
    private void resetCaptchaState() {
        smsInput.setText("");
        submitButton.setEnabled(false);
    }

    @Override
    public void onResendSuccess() {
        markNormal();
    }

    @Override
    public void showError(int tag, String errmsg) {
        markError(tag, errmsg);
    }

    @Override
    public void doBackPressed() {
        WalletLogger.debug(TAG, "doBackPressed");
        // Back cancels with result code 2 and the message "canceled" before finishing.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(
                2, "canceled"));
        finish();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_counter_check_sms_captcha, container, false);
        submitButton = root.findViewById(R.id.button);
        summaryView = root.findViewById(R.id.summary);
        faqView = root.findViewById(R.id.faq);
        smsInput = root.findViewById(R.id.sms_captcha);
        dividerView = root.findViewById(R.id.divider);
        errorView = root.findViewById(R.id.error_view);
        resendButton = root.findViewById(R.id.resend);

        return root;
    }

    @Override
    public void setConfirmEnabled(boolean valid) {
        WalletLogger.debug(TAG, "update input status: " + valid);

        // true colors the divider counter_fffe3d28 and shows the error view. false restores
        // counter_ff131c31 and makes the error view INVISIBLE, so it keeps its space in the
        // layout.
        if (valid) {
            dividerView.setBackgroundColor(getResources().getColor(R.color.counter_fffe3d28));
            errorView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setBackgroundColor(getResources().getColor(R.color.counter_ff131c31));
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        com.norlatix.common.data.track.TrackingUtils.recordPageEnd(getActivity(), getSmsPresenter().getProcessType() + "_Sms");
    }

    @Override
    public void doResume() {
        super.doResume();
        com.norlatix.common.data.track.TrackingUtils.recordPageStart(getActivity(), getSmsPresenter().getProcessType() + "_Sms");
    }

    @Override
    public void doStart() {
        super.doStart();
        // The guard skips a second register, which EventBus rejects. doStop unregisters, so events
        // arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void doStop() {
        super.doStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleProgress(int tag, boolean showProgress) {
        // Progress is shown on the submit button, not in a dialog; the tag is ignored.
        if (showProgress) {
            submitButton.startProgress();
        } else {
            submitButton.stopProgress();
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new SmsPresenter();
    }

    @MainThread
    @Subscribe
    public void onEvent(SmsCaptchaEvent smsEvent) {
        String smsCaptcha = smsEvent.getCaptchaCode();
        // The cursor moves to the end of the filled code. Only the code's length is logged, and an
        // autoSms event is tracked.
        smsInput.setText(smsCaptcha);
        smsInput.setSelection(smsInput.getText().length());
        WalletLogger.debug(TAG, "smart sms set, len: " + (smsCaptcha == null ? 0 : smsCaptcha.length()));
        EventBuilder builder = EventBuilder.create();
        builder.name("autoSms");
        EventTracker.track(builder);
    }

    @Override
    public void startCountdown(int countDownTimer) {
        resendButton.startCountDown(countDownTimer,true);
    }

    @Override
    public void acceptNavigation(FragmentAction action) {
        action.show(this);
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The code is trimmed before the presenter sees it, so surrounding spaces are dropped.
            String smsCaptcha = smsInput.getText().toString().trim();
            getSmsPresenter().confirmCaptcha(smsCaptcha);

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private final SmsCountDownButton.OnRestartListener restartListener =
            () -> getSmsPresenter().resendSms();
}
