/*
 * Collects a transfer amount and an arrival-time option, passes the user's input to a
 * TransferContract.TransferPresenter, and renders that presenter's callbacks as header data,
 * option rows, dialogs, toasts and page results. doInflateView assigns every view field, and
 * doActivityCreated then wires listeners onto those fields, so inflation has to come first. Each
 * amount change enables or disables the submit button and sends the amount to the presenter. A
 * throttled click submits through the presenter, and a checked option row reports its position as
 * the transfer type. Page start and end are recorded for tracking in doResume and doPause.
 */
package com.norlatix.transfer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.transfer.R;
import com.norlatix.transfer.component.RadioSpinnerTableLayout;
import com.norlatix.transfer.TransferContract;
import com.norlatix.transfer.TransferContract.TransferView;
import com.norlatix.transfer.presenter.TransferPresenter;
import com.norlatix.transfer.ui.item.TransferArrivalTimeRadioTableRow;
import com.norlatix.wallet.api.VerifyIdentityUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.edit.DenominationEditText;
import com.norlatix.wallet.ui.item.RadioTableRow;
import com.norlatix.wallet.ui.item.TradeInfoTwoTrader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class TransferAmountFragment extends BasePaymentFragment implements TransferView {
    private static final String TAG = "Transfer_FG";

    /**
     * Header that shows the parties of the transfer; it is filled only by showContactList.
     */
    private TradeInfoTwoTrader tradeInfoView;
    /**
     * Holds the arrival-time rows built in showOptions, and the expand button shows or hides them.
     */
    private RadioSpinnerTableLayout radioSpinnerLayout;
    private ProgressButton progressButton;
    /**
     * Amount input whose listener reports the amount as a long, which drives both the button state
     * and the presenter.
     */
    private DenominationEditText amountEdit;

    /**
     * Row around the amount input; its background switches between a single-row and a first-row
     * drawable depending on whether option rows are shown below it.
     */
    private TableRow amountRow;
    private ImageView expandButton;

    /**
     * Hint text that setButtonEnabled(false) makes visible.
     */
    private TextView hintView;

    /**
     * The title is shown as a toast rather than set as the page title.
     */
    @Override
    public void showTitle(String title) {
        showToast(title);
    }

    /**
     * The subtitle content is formatted into the amount-page title string.
     */
    @Override
    public void showSubtitle(String content) {
        setTitle(getString(R.string.norlatix_transfer_amount_title, content));
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        progressButton.setOnClickListener(transferClickListener);

        amountEdit.setDenominationEditChangedListener(new DenominationEditText.AmountChangedListener() {
            @Override
            public void onAmountChanged(long amount) {
                // Button state and presenter are updated on every change, so the button tracks the
                // current amount.
                updateConfirmEnabled(amount);
                ((TransferContract.TransferPresenter) getPresenter()).setLastBrowseTime(amount);
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // If any option row is visible, all rows collapse and the amount row drawn as a
                // single row; otherwise the rows expand and the amount row becomes the first of a
                // group.
                if (radioSpinnerLayout.hasVisibleRow()) {
                    radioSpinnerLayout.setRowsVisible(false);
                    amountRow.setBackground(getResources().getDrawable(R.drawable.norlatix_edit_bg_single));
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.norlatix_btn_inline_expand_light));
                } else {
                    radioSpinnerLayout.setRowsVisible(true);
                    amountRow.setBackground(getResources().getDrawable(R.drawable.norlatix_edit_bg_first));
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.norlatix_btn_inline_shrink_light));
                }
                // The click is reported to analytics after the toggle has been applied.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The button starts disabled and is enabled only once the listener sees a positive amount.
        progressButton.setEnabled(false);
    }

    /**
     * The casts of found views are deliberate, and the annotation silences lint's WrongViewCast
     * check on them.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container only supplies layout parameters.
        View v = inflater.inflate(R.layout.norlatix_transfer_amount, container, false);

        radioSpinnerLayout = (RadioSpinnerTableLayout) v.findViewById(R.id.table_layout);
        amountRow = (TableRow) v.findViewById(R.id.amount);
        progressButton = (ProgressButton) v.findViewById(R.id.button_transfer);
        amountEdit = (DenominationEditText) v.findViewById(R.id.transfer_amount_edit);
        tradeInfoView = (TradeInfoTwoTrader) v.findViewById(R.id.header);
        expandButton = (ImageView) v.findViewById(R.id.expand_btn);
        hintView = (TextView) v.findViewById(R.id.transfer_hint);
        return v;
    }

    @Override
    public void doPause() {
        super.doPause();

        // Paired with recordPageStart in doResume under the same page name, so each visible period
        // is recorded as one page view.
        TrackingUtils.recordPageEnd(getActivity(), "TRANSFER_Amount");
    }

    @Override
    public void doResume() {
        super.doResume();

        TrackingUtils.recordPageStart(getActivity(), "TRANSFER_Amount");
    }

    /**
     * The message always starts with the confirm hint, and the title is appended on a new line
     * only when it is non-empty; the account is formatted into the dialog title.
     */
    @Override
    public void showAlert(String title, String account) {
        StringBuilder mMessage = new StringBuilder();
        mMessage.append(getString(R.string.norlatix_transfer_unset_confirm_hint));
        if (!TextUtils.isEmpty(title)) {
            mMessage.append("\n").append(title);
        }
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.norlatix_transfer_unset_confirm_title, account))
                .setMessage(mMessage.toString())
                .setPositiveButton(R.string.norlatix_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming dismisses the dialog and asks the presenter to load data
                        // again; cancelling only dismisses it.
                        dialog.dismiss();
                        ((TransferContract.TransferPresenter) getPresenter()).loadData();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(R.string.norlatix_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        NorlatixDialog dialog = builder.create();
        dialog.show();
        // With cancel disabled, the dialog can be closed only through its two buttons.
        dialog.setCancelable(false);

        // The message text is centred inside the created dialog.
        dialog.getMessageView().setGravity(Gravity.CENTER);
    }

    @Override
    public Presenter onCreatePresenter() {
        // The casts to TransferContract.TransferPresenter elsewhere in this class depend on the
        // presenter created here implementing that interface.
        return new TransferPresenter();
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        // Only the false case acts, by showing the hint; true leaves both the hint and the button
        // untouched.
        if (!enabled) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        progressButton.stopProgress();
    }

    @Override
    public void hideLoading() {
        progressButton.startProgress();
    }

    /**
     * ThrottledClickListener sends clicks it accepts to onThrottledClick and clicks it judges too
     * fast to onFastClick, so repeated taps do not submit twice.
     */
    private View.OnClickListener transferClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View view) {
            super.onThrottledClick(view);

            Log.d(TAG, "transfer button clicked");
            ((TransferContract.TransferPresenter) getPresenter()).submit();
            // The soft keyboard is hidden after submit so that it does not cover what the
            // presenter shows next.
            ComponentRegistry.hideSoftInput(amountEdit);
        }

        @Override
        protected void onFastClick(View view) {
            super.onFastClick(view);
            Log.d(TAG, "transfer button clicked too fast, do nothing");
        }
    };

    /**
     * Any amount of zero or below disables the button, for example 0 or -5, and any positive
     * amount such as 1 enables it.
     */
    private void updateConfirmEnabled(long amount) {
        if (amount <= 0) {
            progressButton.setEnabled(false);
        } else {
            progressButton.setEnabled(true);
        }
    }

    @Override
    public void showPage(int resultCode, Bundle extra) {
        // The result is always stored, but the page closes only on RESULT_OK, and any other code
        // leaves it open.
        setResult(resultCode, extra);
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void showOptions(int[] items) {
        // One row is added for each item, with items[i] formatted into the detail text and i bound
        // as the row's position.
        for (int i = 0; i < items.length; i++) {
            TransferArrivalTimeRadioTableRow row =
                    (TransferArrivalTimeRadioTableRow) LayoutInflater.from(getActivity()).inflate(R.layout.norlatix_transfer_arrival_time_item, null);
            RadioTableRow.KeyValue key = new RadioTableRow.KeyValue(
                    getResources().getString(R.string.norlatix_transfer_arrival_time_real_time),
                    getResources().getString(R.string.norlatix_transfer_arrival_time_real_time_detail, items[i]));
            row.bindItem(i, key);
            radioSpinnerLayout.addView(row);
            // The last row gets state 3 and all others get state 2, so items of length 3 give
            // states 2, 2, 3.
            if (i == items.length - 1) {
                row.setState(3);
            } else {
                row.setState(2);
            }
        }

        // The first row is checked by default, so position 0 is the initial selection.
        radioSpinnerLayout.setDefaultChecked(0);
        // options start collapsed
        radioSpinnerLayout.setRowsVisible(false);
        // Each later checked change passes the row position, which is the index bound in bindItem,
        // to the presenter as the transfer type.
        radioSpinnerLayout.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void showResult(String positiveButton, String title, String message) {
        // Shows a quit-confirm dialog whose click listener finishes this page.
        VerifyIdentityUtils.showConfirmQuitDialog(this, title, message, positiveButton, true, false,
                null, 1,
                new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
    }

    @Override
    public void showContactList(ArrayList l) {
        tradeInfoView.setDefaultIcon(getResources().getDrawable(R.drawable.norlatix_default_icon));
        // Passes the contact list l to the header together with the "OUT" label and the transfer
        // string.
        tradeInfoView.setData("OUT", getString(R.string.norlatix_transfer), l, false);
    }

    @Override
    public void showTransferInfo(Bundle extras) {
        // Focus is cleared before the next entry is opened, if the amount field exists.
        if (amountEdit != null) {
            amountEdit.clearFocus();
        }
        // Control goes to the "norlatix.counterWraper" entry with this fragment and the given
        // extras.
        EntryManager.getInstance().enterEntry("norlatix.counterWraper", this, extras, 2);
        getActivity().overridePendingTransition(-1, -1);
    }

    @Override
    public void showConfirmDialog(String token, boolean isOtp, boolean isFingerprint, String title, String message) {
        // Identity verification is delegated to VerifyIdentityUtils using the token and the OTP
        // and fingerprint flags.
        VerifyIdentityUtils.startVerifyIdentityDialog(this, token, isOtp, isFingerprint, title, message, 1);
    }

    private RadioSpinnerTableLayout.OnCheckedListener checkedChangeListener = new RadioSpinnerTableLayout.OnCheckedListener() {
        @Override
        public void onCheckedChanged(RadioSpinnerTableLayout layout, int position) {
           ((TransferContract.TransferPresenter) getPresenter()).setTransferType(position);
        }
    };

    @Override
    public void showErrorTip(int errorCode, String errorDesc) {
        // The error is shown as a toast, the button's progress is stopped, and then the code and
        // description are recorded through markError.
        showToast(errorDesc);
        progressButton.stopProgress();
        markError(errorCode, errorDesc);
    }
}
