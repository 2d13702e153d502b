/*
 * Collects a card's expiry date and CVV2, keeps the submit button enabled only while both fields
 * pass validation, and on submit splits the expiry into month and year and passes them with the
 * CVV to the presenter. The presenter reports request progress back through handleProgress, which
 * toggles the button's spinner. `initView` attaches listeners to the fields assigned in
 * `doInflateView`, so inflation must run first. Back press ends the flow as a cancel, and
 * page-time tracking is paired across resume and pause.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.CardNumUtils.CardType;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.listener.TextWatcherAdapter;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.FragmentAction;
import com.norlatix.counter.presenter.CvvContract;
import com.norlatix.counter.presenter.CvvPresenter;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CounterCheckCvv2Fragment extends BasePaymentProcessFragment implements CvvContract.View {
    private static final String logTag = "counter_checkCvv";
    private ProgressButton submitButton;
    private SafeEditText cvvEdit;
    private SafeEditText expiredEdit;
    private View validDateDivider;
    private View cvv2Divider;
    private ImageView expiredFaq;
    private ImageView cvvFaq;

    /**
     * Casts the base class's presenter; this only holds because onCreatePresenter returns a
     * CvvPresenter.
     */
    private CvvPresenter getCounterPresenter() {
        return (CvvPresenter) getPresenter();
    }

    /**
     * Builds a one-button help dialog whose OK button dismisses it and records the click.
     */
    private void showFaqDialog(String title, String message) {
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.Builder(1)
                .setTitle(title)
                .setMessage(message)
                .create();
        dialogFragment.setPositiveButton(R.string.norlatix_button_ok, (dialog, which) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        // When the fragment is not both resumed and attached, the dialog is dropped rather than
        // shown, so a tap during a transition shows nothing.
        if (isResumed() && isAdded()) {
            dialogFragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Checks length only, after trimming: "123" passes, while "12" and "1234" fail; the characters
     * themselves are not checked here.
     */
    private boolean isCvvLengthValid() {
        return cvvEdit.getText().toString().trim().length() == 3;
    }

    /**
     * Re-evaluated after every edit in either field, so the button state follows the latest text
     * in both.
     */
    private boolean isFormValid() {
        return isCvvLengthValid() && isExpiryDateValid();
    }

    private boolean isExpiryDateValid() {
        return CardNumUtils.isValid(expiredEdit.getText().toString().trim(), CardType.TYPE_VALID_DATE);
    }

    @Override
    public void doBackPressed() {
        // Cancels with result code 2 and reason "canceled" before closing the page.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(2, "canceled"));
        finish();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_counter_check_cvv2, parent, false);

        submitButton = view.findViewById(R.id.button);
        cvvEdit = view.findViewById(R.id.cvv_edit);
        expiredEdit = view.findViewById(R.id.expired_edit);
        validDateDivider = view.findViewById(R.id.valid_date_divider);
        cvv2Divider = view.findViewById(R.id.cvv2_divider);
        expiredFaq = (ImageView) view.findViewById(R.id.expired_faq);
        cvvFaq = (ImageView) view.findViewById(R.id.cvv_faq);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page name is the presenter's process type plus "_CVV2"; it must match the name
        // started in doResume so the two calls pair up.
        TrackingUtils.recordPageEnd(getActivity(), getCounterPresenter().getProcessType() + "_CVV2");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), getCounterPresenter().getProcessType() + "_CVV2");
    }

    @Override
    public void handleProgress(int state, boolean ongoing) {
        // The state argument is ignored; only the ongoing flag decides whether the spinner runs.
        if (ongoing) {
            submitButton.startProgress();
        } else {
            submitButton.stopProgress();
        }
    }

    @Override
    public void initView() {
        WalletLogger.debug(logTag, "init view");

        setTitle("");

        submitButton.setOnClickListener(submitClickListener);
        // Starts disabled because both fields are empty, and only the text watchers below can
        // enable it.
        submitButton.setEnabled(false);
        expiredEdit.requestFocus();
        // The date format applied here is what puts the '/' into the text that the submit handler
        // splits on.
        CardNumUtils.applyFormat(expiredEdit, CardNumUtils.CardType.TYPE_VALID_DATE);

        expiredEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(isFormValid());
            }
        });

        cvvEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(isFormValid());
            }
        });

        // The divider under each field uses the darker colour while the field has focus and the
        // lighter one otherwise.
        expiredEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                validDateDivider.setBackgroundResource(R.color.counter_ff131c31);
            }else {
                validDateDivider.setBackgroundResource(R.color.counter_32131c31);
            }
        });

        cvvEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cvv2Divider.setBackgroundResource(R.color.counter_ff131c31);
            }else {
                cvv2Divider.setBackgroundResource(R.color.counter_32131c31);
            }
        });

        expiredFaq.setOnClickListener((v) -> {
            showFaqDialog(getString(R.string.norlatix_faq_dialog_valid_title),
                    getString(R.string.norlatix_faq_dialog_valid_content));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        cvvFaq.setOnClickListener((v) -> {
            showFaqDialog(getString(R.string.norlatix_faq_dialog_cvv2_title),
                    getString(R.string.norlatix_faq_dialog_cvv2_content));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public Presenter onCreatePresenter() {
        return new CvvPresenter();
    }

    @Override
    public void acceptNavigation(FragmentAction fragmentAction) {
        fragmentAction.show(this);
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            String cvv = cvvEdit.getText().toString().trim();
            String temp = expiredEdit.getText().toString();
            // With a formatted value "08/27", i is 2, giving month "08" and year "27"; the expiry
            // text is not trimmed, unlike the CVV.
            int i = temp.indexOf('/');
            String month = temp.substring(0, i);
            String year = temp.substring(i + 1);
            // The presenter takes the year before the month, the reverse of how the field displays
            // them.
            getCounterPresenter().submit(cvv, year, month);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    };

}
