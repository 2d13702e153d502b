/*
 * Payment-process step that asks for the card's CVV2 and expiry date. The confirm button validates
 * both inputs, splits the date into month and year, and posts them with the process id through
 * AutoPayApi.checkRisk. The fragment then ends with RESULT_OK on success or a mapped error on
 * failure. Views are bound in doInflateView and wired in doActivityCreated, and the click listener
 * relies on that order. Page start and end are tracked on resume and pause.
 */
package com.norlatix.autopay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlatix.autopay.api.AutoPayApi;
import com.norlatix.autopay.data.CheckRiskResponse;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.ui.pay.StepTransitionAnimator;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AutoPayCvv2Fragment extends BasePaymentProcessFragment {
    private final String tag = AutoPayCvv2Fragment.class.getSimpleName();

    private EditText cvv2Input;
    protected ProgressButton payButton;
    private SafeEditText validDateInput;
    private TextView errorText;

    /**
     * A failed validation leaves the error text shown and sends no request; the click is tracked
     * either way.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (validateInputs()) {
                String cvv2 = cvv2Input.getText().toString().trim();

                // 有效期以 '/' 分隔月份和年份
                String validDate = validDateInput.getText().toString();
                // The input holds the month before '/' and the year after it, so "07/31" gives
                // month "07" and year "31".
                int lastIndex = validDate.indexOf('/');
                String validMonth = validDate.substring(0, lastIndex);
                String validYear = validDate.substring(lastIndex + 1);

                // Progress starts before the request and is stopped in both outcomes below.
                payButton.startProgress();
                AutoPayApi api = ServiceCache.getInstance(AutoPayApi.class);

                // AutoPayApi.checkRisk takes the year before the month, and this argument order
                // matches.
                RxUtils.executeCall(api.checkRisk(getProcessId(), cvv2, validYear, validMonth), new ApiCallback<CheckRiskResponse>(getSession().getContext()) {

                    @Override
                    protected void handleSuccess(CheckRiskResponse data) {
                        super.handleSuccess(data);
                        WalletLogger.debug(tag, "checkRisk--success");
                        payButton.stopProgress();
                        setResult(BasePaymentFragment.RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        super.handleError(errorCode, errorDesc, throwable);
                        WalletLogger.warn(tag, "checkRisk--" + errorCode + ":" + errorDesc);
                        payButton.stopProgress();
                        // The server error code is translated through CounterResults before being
                        // recorded. The fragment finishes after a failure as well as a success, so
                        // this screen offers no retry.
                        markError(CounterResults.mapErrorCode(errorCode), errorDesc);
                        showToast(errorDesc);
                        finish();
                    }
                });
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setAnimatorFactory(new StepTransitionAnimator());
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_counter_pay_check_cvv2, container, false);
        payButton = view.findViewById(R.id.confirm);
        cvv2Input = view.findViewById(R.id.cvv2);
        validDateInput = view.findViewById(R.id.valid_date);
        errorText = view.findViewById(R.id.cvv2_error_info);
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        errorText.setVisibility(View.GONE);
        payButton.setOnClickListener(onClickListener);
        cvv2Input.requestFocus();
        // Applies CardNumUtils' valid-date formatting to the expiry field before any input.
        CardNumUtils.formatInput(validDateInput, CardNumUtils.CardType.TYPE_VALID_DATE);
    }

    @Override
    public void doBackPressed() {
        // Back only prompts with a cancel dialog when canBack allows it; otherwise the press is
        // ignored.
        if (canBack()) {
            showCancelDialog(getString(R.string.norlatix_cancel_pay));
        }
    }

    /**
     * The date is checked only when the CVV2 passes, so at most one error message shows at a time.
     */
    private boolean validateInputs() {
        return checkCvv2() && checkValidDate();
    }

    private boolean checkCvv2() {
        String cvv2 = this.cvv2Input.getText().toString().trim();
        // Exactly three characters are required after trimming, so both "1234" and "12" fail.
        if (cvv2.length() != 3) {
            errorText.setText(R.string.norlatix_check_cvv2_error);
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private boolean checkValidDate() {
        String validDate = this.validDateInput.getText().toString();
        // An empty date and a malformed one get different messages; CardNumUtils.isValid does the
        // format check.
        if (TextUtils.isEmpty(validDate)) {
            errorText.setText(R.string.norlatix_check_valid_date_error);
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        if (!CardNumUtils.isValid(validDate, CardNumUtils.CardType.TYPE_VALID_DATE)) {
            errorText.setText(R.string.norlatix_bank_card_valid_date_error);
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page name is the process type with "_CVV2" appended, matching doResume.
        TrackingUtils.recordPageEnd(getActivity(), getProcessType() + "_CVV2");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), getProcessType() + "_CVV2");
    }

}
