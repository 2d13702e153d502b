/*
 * Confirmation screen for a code-pay process, serving as the ConfirmView of
 * CodePayConfirmPresenter. The presenter supplies the amount, summary, selected pay type and a
 * validation type. setValidateType then shows either a password view, whose completion calls
 * confirmPay with the password, or a confirm button that calls confirmPay(null). The agreement
 * checkbox gates that button. The pay-type row opens a chooser only when selection is allowed and
 * there are at least two types. Presenter callbacks lead to the result page, to the SMS check
 * screen on a card mismatch, or to error toasts and dialogs.
 */
package com.norlatix.codepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatix.codepay.R;
import com.norlatix.codepay.model.PayType;
import com.norlatix.codepay.payment.CodePayConfirmPresenter;
import com.norlatix.codepay.payment.ConfirmContract;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.wallet.component.JRDigitalView;
import com.norlatix.wallet.component.edit.PasswordInputView;
import com.norlatix.wallet.component.edit.PasswordView;
import com.norlatix.wallet.ui.PasswordErrorDialogFragment;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CodePayConfirmFragment extends BasePaymentFragment
        implements ConfirmContract.ConfirmView {

    public static final String FRAGMENT_NAME = "norlatix.codepayConfirm";

    private JRDigitalView amountView;
    private TextView descriptionText;
    private View tradeMethodRow;
    private ImageView payTypeIcon;
    private TextView payTypeDescription;
    private TextView subSummaryText;
    private TextView tipText;
    private AgreementCheckBox agreementBox;
    private ProgressButton confirmButton;
    private View confirmContainer;
    private PasswordView passwordView;

    /**
     * Set through setSubmitEnabled; while false, taps on the pay-type row are only tracked.
     */
    private boolean payTypeSelectable = true;

    /**
     * The cast relies on the presenter being the one onCreatePresenter returns.
     */
    private CodePayConfirmPresenter getPayPresenter() {
        return (CodePayConfirmPresenter) getPresenter();
    }

    @Override
    public void showResult(String data) {
        // The result data becomes the "params" query value of the result page link, and this
        // screen closes after opening it.
        String url = UrlUtils.appendQueryParam("https://api.wallet.example/loan/loan.html#/loan/pay/result", "params", data);
        DeeplinkUtils.openDeeplink(this, getString(R.string.jr_norlatix_pay_result_title), url);
        finish();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The button state starts in step with the checkbox and then follows each change to it.
        confirmButton.setEnabled(agreementBox.isChecked());
        confirmButton.setOnClickListener(view -> {
            // null marks the button path, where no password is entered.
            getPayPresenter().confirmPay(null);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        agreementBox.setOnCheckedChangeListener(checked -> {
            confirmButton.setEnabled(checked);
            // Unchecking opens a prompt: agreeing re-checks the box, cancelling closes the screen.
            if (!checked) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitleRes(R.string.jr_norlatix_agreement_dialog_title)
                        .setMessageRes(R.string.jr_norlatix_agreement_dialog_message)
                        .setPositiveButton(R.string.jr_norlatix_button_agree, (d, w) -> {
                            agreementBox.setChecked(true);
                            SensorsDataAutoTrackHelper.trackDialog(d, w);
                        })
                        .setNegativeButton(android.R.string.cancel, (d, w) -> {
                            finish();
                            SensorsDataAutoTrackHelper.trackDialog(d, w);
                        })
                        .create();
                dialog.show(getFragmentManager(), "agreement");
            }
        });
        agreementBox.setOnAgreementClickedListener((title, url) -> {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("url", url);
            DeeplinkUtils.openDeeplink(this, title, url);
        });
        tradeMethodRow.setOnClickListener(view -> {
            if (!payTypeSelectable) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Assumes the presenter also implements PayTypeProvider; otherwise the cast throws.
            List<PayType> types = ((ConfirmContract.PayTypeProvider) getPresenter()).getPayTypes();
            // With fewer than two types there is nothing to choose, so the tap is only tracked.
            if (types != null && types.size() >= 2) {
                Bundle args = new Bundle();
                args.putSerializable("selectedPayType", ((ConfirmContract.PayTypeProvider) getPresenter()).getSelectedPayType());
                // Copied into an ArrayList because putSerializable needs a Serializable, which the
                // List interface does not guarantee; the chooser starts with request code 1001.
                ArrayList<PayType> typeList = new ArrayList<>();
                typeList.addAll(types);
                args.putSerializable("payTypeList", typeList);
                startFragmentForResult(ChoosePayMethodFragment.class, args,
                        1001, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The process's encryption settings pick the keyboard before the listener goes to it, as in
        // the counter's password step.
        String processId = getArguments().getString("processId");
        passwordView.setEncryptPriority(getSession().getStorage().getString(processId, "encryptPriority"),
                getSession().getStorage().getString(processId, "serverRandom"));
        passwordView.setPasswordInputListener(new PasswordInputView.InputListener() {
            @Override
            public void onPasswordComplete(String password) {
                // A completed password goes straight to the presenter, the same call the button
                // makes with null.
                getPayPresenter().confirmPay(password);
            }

            @Override
            public void onLengthChanged(int length) {
                if (length < 6 && !passwordView.isErrorHidden()) {
                    passwordView.setStatus(true);
                }
            }
        });
        passwordView.setTitle(R.string.norlatix_check_password_title);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jr_norlatix_code_pay_confirm_fragment, container, false);
        amountView = (JRDigitalView) root.findViewById(R.id.amount);
        descriptionText = (TextView) root.findViewById(R.id.description);
        tradeMethodRow = root.findViewById(R.id.trade_method_row);
        payTypeIcon = (ImageView) root.findViewById(R.id.pay_type_icon);
        payTypeDescription = (TextView) root.findViewById(R.id.pay_type_description);
        subSummaryText = (TextView) root.findViewById(R.id.sub_summary);
        tipText = (TextView) root.findViewById(R.id.pay_tip_text);
        agreementBox = (AgreementCheckBox) root.findViewById(R.id.agreement);
        confirmButton = (ProgressButton) root.findViewById(R.id.confirm);
        confirmContainer = root.findViewById(R.id.confirm_view);
        passwordView = (PasswordView) root.findViewById(R.id.pv_input_pwd);
        return root;
    }

    @Override
    public void showCardMismatch(String processId, String tailNumber) {
        // Sends the tail number and process id to CodePayCheckSmsFragment under request code 1002;
        // that fragment throws on an empty tail number.
        Bundle args = new Bundle();
        args.putString("tailNo", tailNumber);
        args.putString("processId", processId);
        startFragmentForResult(CodePayCheckSmsFragment.class, args, 1002, null);
    }

    @Override
    public void handleProgress(int type, boolean show) {
        // Type 4 spins the confirm button, type 1 uses the progress dialog, and any other type is
        // ignored.
        if (type == 4) {
            if (show) {
                confirmButton.startProgress();
            } else {
                confirmButton.stopProgress();
            }
        } else if (type == 1) {
            if (show) {
                showProgressDialog(R.string.norlatix_loading);
            } else {
                dismissProgressDialog();
            }
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // Only controls whether the pay-type row opens the chooser; the confirm button and the
        // password view are unaffected.
        payTypeSelectable = enabled;
    }

    @Override
    public void showSelectedPayType(PayType payType) {
        // Each optional part is hidden when its field is empty or null, so switching to a type
        // without tips or agreements leaves none of the previous type's text visible.
        payTypeDescription.setText(payType.mSummary);
        if (TextUtils.isEmpty(payType.mSubSummary)) {
            subSummaryText.setVisibility(View.GONE);
        } else {
            subSummaryText.setVisibility(View.VISIBLE);
            subSummaryText.setText(payType.mSubSummary);
        }
        boolean hasTip = !TextUtils.isEmpty(payType.mTips);
        tipText.setVisibility(hasTip ? View.VISIBLE : View.GONE);
        if (hasTip) {
            tipText.setText(payType.mTips);
        }
        boolean hasAgreement = payType.mAgreements != null && !payType.mAgreements.isEmpty();
        agreementBox.setVisibility(hasAgreement ? View.VISIBLE : View.GONE);
        if (hasAgreement) {
            agreementBox.setAgreement(payType.mAgreements);
        }
    }

    @Override
    public void showSummary(String paySummary, long amount) {
        // The amount is divided by 100 for display, e.g. 1250 shows "12.5".
        amountView.setDigit(formatAmount(amount));
        descriptionText.setText(paySummary);
    }

    @Override
    public void showPasswordError(String title, String message, boolean canInputPass) {
        // Nothing is shown while the fragment is paused. The dialog cannot be cancelled; both
        // finding the password and re-entering it clear the typed password, while cancel leaves it
        // as is.
        if (isPaused()) {
            return;
        }
        PasswordErrorDialogFragment.Builder builder = new PasswordErrorDialogFragment.Builder(title, message);
        builder.setCancelable(false);
        builder.setCanInputPass(canInputPass);
        PasswordErrorDialogFragment dialogFragment = builder.build();
        dialogFragment.setListener(new PasswordErrorDialogFragment.PasswordErrorListener() {
            @Override
            public void onFindPassword() {
                passwordView.clearPassword();
            }

            @Override
            public void onCancel() {
                // nothing
            }

            @Override
            public void onReinput() {
                passwordView.clearPassword();
            }
        });
        dialogFragment.show(getFragmentManager(), "passErr");
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Toasts "[code]message" on the application context, e.g. code 500 with "busy" shows
        // "[500]busy".
        String msg = "[" + errorCode + "]" + errorMsg;
        AppUtils.showShortToast(getActivity().getApplicationContext(), msg);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new CodePayConfirmPresenter();
    }

    @Override
    public void setValidateType(int type) {
        // Type 1 shows the password view with the selected pay type's agreements, type 4 shows the
        // confirm block, and any other type leaves both views as they were.
        if (type == 1) {
            passwordView.setVisibility(View.VISIBLE);
            confirmContainer.setVisibility(View.GONE);
            passwordView.setAgreement(getPayPresenter().getSelectedPayType().mAgreements);
        } else if (type == 4) {
            passwordView.setVisibility(View.GONE);
            confirmContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops zero decimals: 1200 gives "12", 1250 gives "12.5", 1234 gives "12.34". The default
     * locale can turn the decimal point into a comma.
     */
    private static String formatAmount(long amountInFen) {
        String result;
        if (amountInFen % 100 == 0) {
            result = String.format(Locale.getDefault(), "%d", amountInFen / 100);
        } else if (amountInFen % 10 == 0) {
            result = String.format(Locale.getDefault(), "%.1f", amountInFen / 100.0);
        } else {
            result = String.format(Locale.getDefault(), "%.2f", amountInFen / 100.0);
        }
        return result;
    }

}
