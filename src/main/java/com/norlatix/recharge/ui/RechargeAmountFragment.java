/*
 * Runs the recharge amount screen: doInflateView binds the views, then doActivityCreated sets the
 * texts and listeners that push each typed amount into the RechargePresenter and recompute the
 * confirm button and tip. A valid confirm click asks the presenter to recheck identity. The
 * fragment then reacts through callbacks that show verification or quit dialogs, errors and
 * progress, or open the "norlatix.counterWraper" entry with request code 2. doActivityResult
 * passes that entry's result up and then finishes, unless the result carries code 2. TrackingUtils
 * page start and end calls are paired in doResume and doPause under the same page name.
 */
package com.norlatix.recharge.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.norlatix.balance.R;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.wallet.api.VerifyIdentityUtils;
import com.norlatix.wallet.dialog.ProcessErrorDialogs;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.edit.DenominationEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import recharge.contract.RechargeContract.RechargeView;
import recharge.presenter.RechargePresenter;

public class RechargeAmountFragment extends BasePaymentFragment
    implements RechargeView {
    private static final String TAG = "Recharge_Fragment";
    /**
     * View fields stay null until doInflateView runs, so every method that touches them depends on
     * inflation having happened first.
     */
    private CommonErrorView errorView;
    private ViewGroup normalLayout;
    private DenominationEditText amountEdit;
    private TextView tipView;
    private ProgressButton confirmButton;
    private TextView topNoticeView;
    private TextView bottomNoticeView;
    /**
     * Last pay-limit hint from showPayLimitHint, or null for none; refreshAmountState puts it back
     * once the amount is no longer over the limit.
     */
    private String tipText;
    /**
     * Runs after doInflateView, so the bound views exist here; getPresenter returns the object
     * built in onCreatePresenter, which is why the RechargePresenter casts hold.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_recharge);
        topNoticeView.setText(getResources().getString(R.string.norlatix_recharge_notice));
        confirmButton.setText(getResources().getString(R.string.norlatix_recharge_confirm));
        bottomNoticeView.setText(getResources().getString(R.string.norlatix_recharge_hint));
        amountEdit.setTypeface(FontUtils.getTypeface(getActivity(),
            FontUtils.FontType.LANTING_LIGHT.toInt()));
        amountEdit.setDenominationEditChangedListener(new DenominationEditText.AmountChangedListener() {
            @Override
            public void onAmountChanged(long value) {
                Log.d(TAG, "recharge amount changed");
                RechargePresenter presenter = (RechargePresenter) getPresenter();
                // The amount must reach the presenter before refreshAmountState, because that
                // method reads the amount back from the presenter, not from the edit text.
                presenter.setAmount(value);
                refreshAmountState();
            }
        });
        // Clicks the throttling listener counts as too fast go to onFastClick, which only logs, so
        // a burst of taps starts recheckIdentity only through the normal click path.
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                super.onThrottledClick(v);
                Log.d(TAG, "recharge button clicked");
                RechargePresenter presenter = (RechargePresenter) getPresenter();
                // An amount of zero or less shows the notice string as a toast and starts nothing.
                if (presenter.getAmount() <= 0) {
                    showToast(R.string.norlatix_recharge_notice);
                } else {
                    ((RechargePresenter) getPresenter()).recheckIdentity();
                    ComponentRegistry.hideKeyboard(amountEdit);
                    Log.d(TAG, "click button create recharge order");
                }
            }

            @Override
            protected void onFastClick(View v) {
                super.onFastClick(v);
                Log.d(TAG, "recharge button clicked fast, do nothing");
            }
        });
    }

    @Override
    public View doInflateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_recharge_withdraw_amount, container, false);
        errorView = (CommonErrorView) root.findViewById(R.id.empty);
        normalLayout = (ViewGroup) root.findViewById(R.id.normal_layout);
        amountEdit = (DenominationEditText) root.findViewById(R.id.amount_edit);
        tipView = (TextView) root.findViewById(R.id.tip);
        confirmButton = (ProgressButton) root.findViewById(R.id.confirm_btn);
        topNoticeView = (TextView) root.findViewById(R.id.top_notice);
        bottomNoticeView = (TextView) root.findViewById(R.id.bottom_notice);
        return root;
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "RECHARGE_Amount");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "RECHARGE_Amount");
    }

    /**
     * markError runs first for every error type. Types 1 and 2 show the error view with a retry
     * that calls retryLoad, types 3 and 4 show a dialog or toast, and any other type gets only
     * markError.
     */
    @Override
    public void handleError(int errorType, String errorCode, Throwable error) {
        markError(errorType, errorCode);
        switch (errorType) {
            case 1:
            case 2:
                errorView.showError(errorCode, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ((RechargePresenter) getPresenter()).retryLoad();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case 3:
            case 4:
                // A NetworkException opens the expired-process dialog, and its button sets
                // RESULT_CANCELED with a code-2 "Canceled" bundle before finishing; any other
                // throwable only toasts errorCode.
                if (error instanceof NetworkException) {
                    ProcessErrorDialogs.showProcessExpiredDialog(getFragmentManager(), getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED,
                                    CounterResults.buildResultBundle(2, "Canceled"));
                                finish();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                } else {
                    showToast(errorCode);
                }
                break;
        }
    }
    @Override
    public void handleProgress(int progressType, boolean start) {
        Log.d(TAG, "handle progress : " + start);
        if (start) {
            switch (progressType) {
                case 101:
                case 102:
                    normalLayout.setVisibility(View.GONE);
                    if (progressType == 101) {
                        errorView.startProgress();
                    }
                    break;
                case 103:
                case 104:
                    confirmButton.startProgress();
                    break;
            }
        } else {
            switch (progressType) {
                case 101:
                case 102:
                    errorView.stopProgress();
                    break;
                case 103:
                case 104:
                    confirmButton.stopProgress();
                    break;
            }
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new RechargePresenter();
    }
    @Override
    public void showPayLimitHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            // An empty hint becomes null, so the tip view is blank and refreshAmountState later
            // restores a blank tip rather than an empty string.
            hint = null;
        }
        tipText = hint;
        tipView.setText(hint);
        amountEdit.requestFocus();
        // Shows the amount layout again after progress types 101 or 102 hid it.
        normalLayout.setVisibility(View.VISIBLE);
        tipView.setText(tipText);
        tipView.setTextColor(getResources().getColor(R.color.norlatix_text_color_gray));
        // The top notice's content description joins the notice text with the tip, so the
        // accessibility focus event sent next reads both together.
        String desc = topNoticeView.getText().toString() + tipView.getText();
        topNoticeView.setContentDescription(desc);
        AccessibilityUtils.sendFocusEvent(topNoticeView);
        // Re-syncs the button and tip with whatever amount the presenter already holds, since a
        // new limit can change whether that amount is allowed.
        refreshAmountState();
    }


    @Override
    public void showNeedVerify(String loginKey, boolean isIdentityChecked,
        boolean isForceIdentity, String serverAction, String verifyKey) {
        Log.d(TAG, "navigate identity verify");
        // The dialog is started with request code 1; doActivityResult acts only on code 2, so
        // results for code 1 reach only the superclass.
        VerifyIdentityUtils.startVerifyIdentityDialog(this,
            loginKey,
            isIdentityChecked,
            isForceIdentity,
            serverAction,
            verifyKey,
            1);
    }

    @Override
    public void showIdentityFailure(
        String loginKey, String serverAction, String description) {
        Log.d(TAG, "show identity error dialog");
        VerifyIdentityUtils.showConfirmQuitDialog(this,
            serverAction,
            description,
            loginKey,
            true,
            false,
            null,
            1,
            new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the quit dialog finishes the fragment without setting a result
                    // here.
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
    }
    @Override
    public void navigateToCounter(Bundle counterBundle) {
        Log.d(TAG, "navigate to counter");
        // Clears the error state that handleError set with markError before leaving for the
        // counter.
        markNormal();
        // Request code 2 here is the code doActivityResult waits for.
        EntryManager.getInstance()
            .enterEntry("norlatix.counterWraper", this,
                counterBundle, 2);
        getActivity().overridePendingTransition(-1, -1);
    }
    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "do activity result, code: " + requestCode + ", result: " + resultCode);
        // Only the counter's result is handled; the intent's extras, or null when there is no
        // intent, are forwarded as this screen's result.
        if (requestCode == 2) {
            Bundle result = null;
            if (data != null) {
                result = data.getExtras();
            }
            setResult(resultCode, result);
            // If the extras hold code 2 the screen stays open, for example after a cancel; any
            // other code, a missing key or null extras finishes it.
            if (result != null
                && result.getInt("code")
                == 2) {
                return;
            }
            finish();
        }
    }

    /**
     * The confirm button is enabled only when 0 < amount <= onceLimit. For example, with a once
     * limit of 5000, an amount of 6000 disables the button and shows the exceed-limit text in the
     * tip color with a focus event. An amount of 3000 enables it and restores tipText in gray. An
     * amount of 0 disables it but still restores tipText, because it is not over the limit.
     */
    private void refreshAmountState() {
        RechargePresenter presenter = (RechargePresenter) getPresenter();
        long amount = presenter.getAmount();
        long onceLimit = presenter.getOnceLimit();
        if (amount <= 0 || amount > onceLimit) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
        if (amount > onceLimit) {
            tipView.setText(getResources().getString(R.string.norlatix_recharge_exceed_limit));
            tipView.setTextColor(getResources().getColor(R.color.norlatix_text_color_tip));
            tipView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else {
            tipView.setText(tipText);
            tipView.setTextColor(getResources().getColor(R.color.norlatix_text_color_gray));
        }
    }

}
