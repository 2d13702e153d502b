/*
 * Drives a withdrawal-amount screen: it forwards each typed amount and each confirm tap to a
 * WithdrawAmountPresenter, and renders whatever the presenter calls back through the
 * WithdrawAmountView methods. doInflateView binds the view fields, and doActivityCreated then
 * wires the listeners and leaves the confirm button disabled. After that, showAvailableAmount and
 * showExceedBalanceNotice switch the button on and off. showAllBalanceTip builds the tip into the
 * tipText field, which showAvailableAmount reuses, so that method sets a null tip until the first
 * has run. Results leave through setResult, through finish, or through a counter entry opened for
 * a result.
 */
package com.norlatix.withdraw.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.balance.R;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.wallet.api.VerifyIdentityUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.edit.DenominationEditText;
import norlatix.balance.withdraw.contract.WithdrawAmountPresenter;
import norlatix.balance.withdraw.contract.WithdrawAmountView;
import norlatix.balance.withdraw.presenter.WithdrawAmountPresenterImpl;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WithdrawAmountFragment extends BasePaymentFragment implements WithdrawAmountView {

    private static final String LOG_TAG = "Withdraw_FG";

    private CommonErrorView errorView;

    private LinearLayout normalLayout;

    private DenominationEditText amountEdit;

    private ProgressButton confirmButton;

    private TextView tipView;

    private TextView topNotice;

    private TextView bottomNotice;

    private SpannableStringBuilder tipText;

    /**
     * The throttled base class sends a tap to onThrottledClick, which submits the withdrawal. A
     * tap that comes too soon after the last one goes to onFastClick and is only logged, so the
     * presenter is not asked to withdraw twice.
     */
    private View.OnClickListener withdrawClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            super.onThrottledClick(v);
            // The spinner starts before the presenter runs, and in this class only
            // hideButtonLoading stops it.
            confirmButton.startProgress();
            ((WithdrawAmountPresenter)getPresenter()).withdraw();
            // The keyboard is hidden after submitting so it does not cover whatever the presenter
            // shows next.
            ComponentRegistry.hideSoftInput(amountEdit);
            Log.d(LOG_TAG, "withdraw button clicked");
        }

        @Override
        protected void onFastClick(View v) {
            super.onFastClick(v);
            Log.d(LOG_TAG, "withdraw button clicked too fast, do nothing");
        }
    };

    @Override
    public Presenter onCreatePresenter() {
        return new WithdrawAmountPresenterImpl();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_withdraw);

        topNotice.setText(getResources().getString(R.string.norlatix_withdraw_notice));
        confirmButton.setText(getResources().getString(R.string.norlatix_withdraw_confirm));
        bottomNotice.setVisibility(View.GONE);

        amountEdit.setTypeface(FontUtils.getTypeface(getActivity(), FontUtils.FontType.LANTING_LIGHT.toInt()));
        // Each change hands the parsed amount, as a long, to the presenter, which decides what the
        // tip and button show.
        amountEdit.setDenominationEditChangedListener(new DenominationEditText.AmountChangedListener() {
            @Override
            public void onAmountChanged(long amount) {
                Log.d(LOG_TAG, "edit text changed");
                WithdrawAmountPresenter presenter = (WithdrawAmountPresenter) getPresenter();
                presenter.updateAmount(amount);
            }
        });

        // A ClickableSpan in the tip only receives taps when the TextView has LinkMovementMethod,
        // and the transparent highlight hides the tap flash.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        confirmButton.setOnClickListener(withdrawClickListener);
        // Stays disabled until showAvailableAmount is called with a positive amount.
        confirmButton.setEnabled(false);
        AccessibilityUtils.sendFocusEvent(topNotice);
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "WITHDRAW_Amount");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "WITHDRAW_Amount");
    }

    @Override
    public void showExceedBalanceNotice() {
        tipView.setTextColor(getResources().getColor(R.color.norlatix_text_color_tip));
        tipView.setText(getResources().getString(R.string.norlatix_withdraw_exceed_balance_notice));
        confirmButton.setEnabled(false);
        AccessibilityUtils.sendFocusEvent(tipView);
    }

    @Override
    public void showAllBalanceTip(final long amount) {
        String allMoneyString = getString(R.string.norlatix_withdraw_all_balance_text);
        String tempTip = getString(R.string.norlatix_withdraw_tip, AppUtils.formatAmountYuan(amount), allMoneyString);
        tipText = new SpannableStringBuilder(tempTip);
        int firstIndex = tempTip.indexOf(allMoneyString);
        tipText.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                fillAmount(amount);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set, and super is not called, so the link gets no underline.
                ds.setColor(getResources().getColor(R.color.norlatix_color_clickable_enable_notice));
            }
        }, firstIndex, firstIndex + allMoneyString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipView.setText(tipText);
        // Tapping the whole tip fills in the balance only while accessibility is enabled
        tipView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                super.onThrottledClick(v);
                if (AccessibilityUtils.isAccessibilityEnabled(getActivity())) {
                    fillAmount(amount);
                }
            }
        });
    }

    /**
     * Zero or negative amounts leave the field untouched. Otherwise the formatted amount is
     * written and the cursor is placed after its last character, so further typing appends.
     */
    private void fillAmount(long amount) {
        if (amount > 0) {
            amountEdit.setText(AppUtils.formatAmountYuan(amount));
            amountEdit.setSelection(AppUtils.formatAmountYuan(amount).length());
        }
    }

    @Override
    public void showAvailableAmount(long amount) {
        tipView.setTextColor(getResources().getColor(R.color.norlatix_text_color_gray));
        tipView.setText(tipText);

        if (amount <= 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }


    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each field bound here is used later without checks, so a layout lacking any of these ids
        // would fail at first use.
        View view = inflater.inflate(R.layout.norlatix_recharge_withdraw_amount, container, false);
        errorView = (CommonErrorView) view.findViewById(R.id.empty);
        normalLayout = (LinearLayout) view.findViewById(R.id.normal_layout);
        amountEdit = (DenominationEditText) view.findViewById(R.id.amount_edit);
        confirmButton = (ProgressButton) view.findViewById(R.id.confirm_btn);
        tipView = (TextView) view.findViewById(R.id.tip);
        topNotice = (TextView) view.findViewById(R.id.top_notice);
        bottomNotice = (TextView) view.findViewById(R.id.bottom_notice);
        return view;
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showDialog(String title, String okStr, String message) {
        // Tapping the dialog button finishes the screen.
        VerifyIdentityUtils.showMessageDialog(this, okStr, message, title, true, false,
                null, 3, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
    }


    @Override
    public void finishWithResult(int resultCode, Bundle result) {
        // Only records the result; the screen stays open until close or a dialog finishes it.
        setResult(resultCode, result);
    }

    @Override
    public void openCounter(Bundle params) {
        // markNormal runs before the counter is entered, and that counter's result comes back
        // under request code 4.
        markNormal();
        EntryManager.getInstance().enterForResult("norlatix.counterWraper", this, params, 4);
        getActivity().overridePendingTransition(-1, -1);
    }

    @Override
    public void showConfirmDialog(String message, boolean isBuy, boolean asOut, String token, String checkType) {
        VerifyIdentityUtils.showConfirmDialog(this, message, isBuy, asOut, token, checkType, 3);
    }

    @Override
    public void showErrorPage(String msg) {
        Log.d(LOG_TAG, "show error page");
        // Retrying from the error view asks the presenter to reload rather than rebuilding the
        // fragment.
        errorView.showError(msg, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ((WithdrawAmountPresenter) getPresenter()).reload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void hideErrorPage() {
        // Only stops the error view's progress; the normal layout's visibility is controlled
        // separately through showNormalLayout and hideNormalLayout.
        errorView.stopProgress();
    }

    @Override
    public void showNormalLayout() {
        normalLayout.setVisibility(View.VISIBLE);
        // Focus moves to the amount field so the user can type as soon as the form appears.
        amountEdit.requestFocus();
    }

    @Override
    public void hideNormalLayout() {
        normalLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // Loading of the whole page is shown through the error view, while showButtonLoading
        // covers a pending withdrawal.
        errorView.startProgress();
    }

    @Override
    public void showButtonLoading() {
        confirmButton.startProgress();
    }

    @Override
    public void hideButtonLoading() {
        confirmButton.stopProgress();
    }
}
