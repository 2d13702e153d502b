/*
 * Collects a card number, holder name, ID number, phone and, for some cards, CVV2 and expiry, to
 * verify the user against the BankCard passed in the arguments under "bankCard". handleArguments
 * stores the card, doInflateView binds the views, and doActivityCreated fills the header and shows
 * or hides the optional rows. A submit click clears the tips, validateInput stops at the first bad
 * field, and submitVerify sends the fields to BankCardApi.verifyForgetPaypass with the process id.
 * mVerifyCallback sorts the response: success finishes with the processId, code 3000002 opens
 * CheckRiskSmsFragment (whose OK result in doFragmentResult finishes the same way), and other
 * codes stop the spinner and show an expired or error dialog.
 */
package com.norlatix.wallet.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.RangedErrorCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.FloatingDialogActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.api.TailNumCheckTask;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.norlatix.wallet.service.BankCardApi;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VerifyBankCardInfoFragment extends BasePaymentProcessFragment {
    private static final String TAG = "VerifyBankCardInfoFragment";

    /**
     * Request code for the risk-SMS fragment; doFragmentResult acts only on this code with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_RISK_SMS = 1;

    /**
     * Set from arguments in handleArguments, which throws if it is missing, so later methods can
     * read it without null checks.
     */
    private BankCard mBankCard;

    private ScrollView mScrollView;
    private EditText mCardNumEdit;
    private EditText mNameEdit;
    private EditText mIdCardEdit;
    private EditText mPhoneNumEdit;
    private EditText mCvv2Edit;
    private SafeEditText mValidDateEdit;
    private ProgressButton mSubmitButton;
    private ImageView mBankIcon;
    private TextView mBankInfo;
    private LinearLayout mCvv2Row;
    private LinearLayout mValidDateRow;
    private View mCvv2Divider;

    private TextView mBankCardNoErrorTip;
    private TextView mNameErrorTip;
    private TextView mIdCardErrorTip;
    private TextView mPhoneNumErrorTip;
    private TextView mCvv2ErrorTip;
    private TextView mValidDateErrorTip;

    /**
     * Each value maps to one error tip view in showFieldError.
     */
    enum FieldError {
        BANK_CARD_NO_INVALID,
        NAME_INVALID,
        ID_CARD_NUM_INVALID,
        PHONE_NUM_INVALID,
        CVV2_INVALID,
        VALID_DATA_INVALID
    }

    /**
     * Tips are hidden first, so only the first failing field's tip stays visible after validation.
     * The click is tracked whether validation passes or not.
     */
    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            hideErrorTips();
            if (!validateInput(false)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            submitVerify();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Built with the app context rather than the activity. Its handlers stop the submit button's
     * progress that submitVerify started.
     */
    private RangedErrorCallback<TailNumCheckTask> mVerifyCallback
            = new RangedErrorCallback<TailNumCheckTask>(BundleActivator.getAppContext()) {
        @Override
        protected void handleSuccess(TailNumCheckTask response) {
            // Returns the process id to the caller and closes the page without an animation flag.
            super.handleSuccess(response);

            WalletLogger.debug(TAG, "verify bank card info success");

            mSubmitButton.stopProgress();

            Bundle result = new Bundle();
            result.putString("processId", getProcessId());
            setResult(RESULT_OK, result);
            finish("verifybankinfo", false);
        }

        @Override
        protected boolean handleCode2000004(int code, String errDesc, TailNumCheckTask response) {
            WalletLogger.debug(TAG, "process expired");

            mSubmitButton.stopProgress();
            showExpiredDialog();

            return true;
        }

        @Override
        protected boolean handleRange3(int code, String errDesc, TailNumCheckTask response) {
            WalletLogger.debug(TAG, "handle throtting error code : " + code);

            // Only 3000002 is taken here: it passes the card tail number from the response to
            // CheckRiskSmsFragment in a floating dialog activity. Other range-3 codes go to the
            // base handling.
            if (code == 3000002) {
                mSubmitButton.stopProgress();

                Bundle args = new Bundle();
                args.putString("tailNo", response.mTailNum);

                startFragmentForResult(CheckRiskSmsFragment.class, args, REQUEST_CODE_RISK_SMS,
                        null, FloatingDialogActivity.class);

                return true;
            }

            return super.handleRange3(code, errDesc, response);
        }

        @Override
        protected boolean handleRange2(int code, String errDesc, TailNumCheckTask response) {
            WalletLogger.debug(TAG, "handle user error code : " + code);

            // These two codes skip the base range-2 handling and go straight to handleError, which
            // marks the field and shows the error dialog.
            if (code == 2020001
                    || code == 2020002) {
                mSubmitButton.stopProgress();

                handleError(code, errDesc, null);

                return true;
            } else {
                return super.handleRange2(code, errDesc, response);
            }
        }

        @Override
        protected void handleError(int code, String errDesc, Throwable e) {
            super.handleError(code, errDesc, e);

            WalletLogger.debug(TAG, "verify bank card info failed"
                    + " code : " + code
                    + " : errDesc : " + errDesc, e);

            mSubmitButton.stopProgress();

            markError(code, errDesc);

            showDialogError(getString(R.string.norlatix_bank_card_error_title),
                    errDesc, getString(R.string.norlatix_i_know));
        }
    };

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        BankCard bankCard = (BankCard) arguments.getSerializable("bankCard");
        if (bankCard == null) {
            throw new java.lang.IllegalArgumentException("bankCard is null");
        }

        mBankCard = bankCard;
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_verify_bank_info, container, false);

        mScrollView = (ScrollView) root.findViewById(R.id.scroll);

        mCvv2Row = (LinearLayout) root.findViewById(R.id.cvv2_row);
        mValidDateRow = (LinearLayout) root.findViewById(R.id.valid_date_row);
        mCardNumEdit = (EditText) root.findViewById(R.id.card_num);
        mNameEdit = (EditText) root.findViewById(R.id.name);
        mIdCardEdit = (EditText) root.findViewById(R.id.id_card);
        mCvv2Edit = (EditText) root.findViewById(R.id.cvv2);
        mPhoneNumEdit = (EditText) root.findViewById(R.id.phone_num);
        mValidDateEdit = (SafeEditText) root.findViewById(R.id.valid_date);
        mSubmitButton = (ProgressButton) root.findViewById(R.id.button);
        mBankIcon = (ImageView) root.findViewById(R.id.bank_icon);
        mBankInfo = (TextView) root.findViewById(R.id.bank_info);
        mCvv2Divider = root.findViewById(R.id.cvv2_divider);

        mBankCardNoErrorTip = (TextView) root.findViewById(R.id.bank_number_error_tip);
        mNameErrorTip = (TextView) root.findViewById(R.id.name_error_tip);
        mIdCardErrorTip = (TextView) root.findViewById(R.id.id_card_error_tip);
        mPhoneNumErrorTip = (TextView) root.findViewById(R.id.phone_num_error_tip);
        mCvv2ErrorTip = (TextView) root.findViewById(R.id.cvv2_error_tip);
        mValidDateErrorTip = (TextView) root.findViewById(R.id.valid_date_error_tip);

        return root;
    }

    @Override
    protected void onSafeKeyboardVisibilityChanged(boolean shown) {
        super.onSafeKeyboardVisibilityChanged(shown);

        // keep the phone number field visible above the safe keyboard
        if (mPhoneNumEdit.isFocused()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0, mScrollView.getBottom());
                }
            }, 200);
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_setting_forget_password);

        // Card type 1 is labelled debit and any other type credit. Note that the CVV2 and expiry
        // checks in validateInput and submitVerify apply only to type 2.
        boolean isDebit = mBankCard.mCardType == 1;
        String cardType = getString(isDebit ? R.string.norlatix_bank_card_type_debit
                : R.string.norlatix_bank_card_type_credit);

        // Row visibility follows only the card's flags, not its type.
        mCvv2Divider.setVisibility(mBankCard.mNeedCvv2 ? View.VISIBLE : View.GONE);
        mCvv2Row.setVisibility(mBankCard.mNeedCvv2 ? View.VISIBLE : View.GONE);
        mValidDateRow.setVisibility(mBankCard.mNeedValidPeriod ? View.VISIBLE : View.GONE);

        ImageLoader.with(getActivity()).load(mBankCard.mBankIcon)
                .placeholder(getResources().getDrawable(R.drawable.norlatix_default_icon)).into(mBankIcon);

        String bankName;
        // The scheme is appended in parentheses when present, so name "A" and scheme "B" give
        // "A(B)"; an empty scheme leaves just the name.
        if (!TextUtils.isEmpty(mBankCard.mCardScheme)) {
            bankName = mBankCard.mBankName + "(" + mBankCard.mCardScheme + ")";
        } else {
            bankName = mBankCard.mBankName;
        }
        String info = getString(R.string.norlatix_bank_card_info,
                bankName, cardType, mBankCard.mCardTailNum);
        mBankInfo.setText(info);

        // The ID hint embeds the card's certificate type.
        mIdCardEdit.setHint(getString(R.string.norlatix_bank_card_id_card_hint, mBankCard.mCertType));

        mCardNumEdit.requestFocus();

        // Tapping the expiry field clears its error tip.
        mValidDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mValidDateErrorTip.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Formatting is applied to the card, phone and expiry fields; submitVerify strips it again
        // with normalize before sending.
        CardNumUtils.applyFormat(mCardNumEdit, CardNumUtils.CardType.TYPE_BANK_CARD);
        CardNumUtils.applyFormat(mPhoneNumEdit, CardNumUtils.CardType.TYPE_PHONE);
        CardNumUtils.applyFormat(mValidDateEdit, CardNumUtils.CardType.TYPE_VALID_DATE);

        // The same three fields get watchers that keep their accessibility description in step
        // with the typed text.
        mCardNumEdit.addTextChangedListener(new ViewTextWatcher(mCardNumEdit));
        mPhoneNumEdit.addTextChangedListener(new ViewTextWatcher(mPhoneNumEdit));
        mValidDateEdit.addTextChangedListener(new ViewTextWatcher(mValidDateEdit));

        mSubmitButton.setOnClickListener(mSubmitClickListener);
        // Enabled only after every listener is set.
        mSubmitButton.setEnabled(true);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);

        // A successful risk-SMS check finishes with the same processId result as a direct success.
        if (requestCode == REQUEST_CODE_RISK_SMS && resultCode == Activity.RESULT_OK) {
            Bundle resultData = new Bundle();
            resultData.putString("processId", getProcessId());
            setResult(RESULT_OK, resultData);
            finish("verifybankinfo", false);
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        // Page tracking pairs start in doResume with end in doPause under the same page name.
        TrackingUtils.recordPageStart(getActivity(), "VerifyBankCardInfo");
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "VerifyBankCardInfo");
    }

    /**
     * Checks fields in a fixed order (card, name, CVV2, expiry, phone) and returns false at the
     * first failure after showing its tip. The phone is checked only when checkSms is false. The
     * ID-card field is not checked.
     */
    private boolean validateInput(boolean checkSms) {
        String cardNum = mCardNumEdit.getText().toString().trim();
        // Formatting is removed with normalize before the check, so separators added by
        // applyFormat do not fail it.
        if (!CardNumUtils.isValid(
                CardNumUtils.normalize(cardNum, CardNumUtils.CardType.TYPE_BANK_CARD),
                CardNumUtils.CardType.TYPE_BANK_CARD)) {
            showFieldError(FieldError.BANK_CARD_NO_INVALID);
            return false;
        }

        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showFieldError(FieldError.NAME_INVALID);
            return false;
        }

        // CVV2 and expiry are checked only for card type 2, and each only when the card's matching
        // flag is set.
        if (mBankCard.mCardType == 2) {
            if (mBankCard.mNeedCvv2) {
                String cvv2 = mCvv2Edit.getText().toString().trim();
                if (!CardNumUtils.isValid(cvv2, CardNumUtils.CardType.TYPE_CVV2)) {
                    showFieldError(FieldError.CVV2_INVALID);
                    return false;
                }
            }

            if (mBankCard.mNeedValidPeriod) {
                String validDateStr = mValidDateEdit.getText().toString();
                if (TextUtils.isEmpty(validDateStr)
                        || !CardNumUtils.isValid(validDateStr, CardNumUtils.CardType.TYPE_VALID_DATE)) {
                    showFieldError(FieldError.VALID_DATA_INVALID);
                    return false;
                }

                // The text before the first slash becomes the month and the text after it becomes
                // the year. Either part being empty fails the check.
                int i = validDateStr.indexOf('/');
                String month = validDateStr.substring(0, i);
                String year = validDateStr.substring(i + 1);

                if (TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
                    showFieldError(FieldError.VALID_DATA_INVALID);
                    return false;
                }
            }
        }

        if (!checkSms) {
            String phoneNum = mPhoneNumEdit.getText().toString().trim();
            if (!CardNumUtils.isValid(
                    CardNumUtils.normalize(phoneNum, CardNumUtils.CardType.TYPE_PHONE),
                    CardNumUtils.CardType.TYPE_PHONE)) {
                showFieldError(FieldError.PHONE_NUM_INVALID);
                return false;
            }
        }

        return true;
    }

    private void showFieldError(FieldError error) {
        // Only makes a tip visible; hideErrorTips is what clears them.
        switch (error) {
            case BANK_CARD_NO_INVALID:
                mBankCardNoErrorTip.setVisibility(View.VISIBLE);
                break;
            case NAME_INVALID:
                mNameErrorTip.setVisibility(View.VISIBLE);
                break;
            case ID_CARD_NUM_INVALID:
                mIdCardErrorTip.setVisibility(View.VISIBLE);
                break;
            case PHONE_NUM_INVALID:
                mPhoneNumErrorTip.setVisibility(View.VISIBLE);
                break;
            case CVV2_INVALID:
                mCvv2ErrorTip.setVisibility(View.VISIBLE);
                break;
            case VALID_DATA_INVALID:
                mValidDateErrorTip.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the fields again instead of reusing values from validateInput. CVV2, month and year
     * are sent as empty strings unless the card is type 2 with the matching flag.
     */
    private void submitVerify() {
        String cardNum = mCardNumEdit.getText().toString().trim();
        cardNum = CardNumUtils.normalize(cardNum, CardNumUtils.CardType.TYPE_BANK_CARD);
        String name = mNameEdit.getText().toString().trim();
        String idCardNum = mIdCardEdit.getText().toString().trim();
        String cvv2 = "";
        String inMonth = "";
        String inYear = "";
        if (mBankCard.mCardType == 2) {
            if (mBankCard.mNeedCvv2) {
                cvv2 = mCvv2Edit.getText().toString().trim();
            }
            if (mBankCard.mNeedValidPeriod) {
                String validDateStr = mValidDateEdit.getText().toString();
                int i = validDateStr.indexOf('/');
                inMonth = validDateStr.substring(0, i);
                inYear = validDateStr.substring(i + 1);

                // If either part of the expiry is empty, both are cleared, so month and year are
                // sent together or not at all.
                if (TextUtils.isEmpty(inMonth) || TextUtils.isEmpty(inYear)) {
                    inMonth = "";
                    inYear = "";
                }
            }
        }
        String mobile = mPhoneNumEdit.getText().toString().trim();
        mobile = CardNumUtils.normalize(mobile, CardNumUtils.CardType.TYPE_PHONE);

        // Progress starts before the request, and mVerifyCallback's handlers stop it.
        mSubmitButton.startProgress();

        // The call goes through RxUtils with the shared service from ServiceCache. It sends the
        // process id, the card's bind id, the normalized card number and phone, and the raw name,
        // ID, CVV2 and expiry parts.
        RxUtils.executeCall(ServiceCache.getService(BankCardApi.class)
                .verifyForgetPaypass(getProcessId(), mBankCard.mBindId, cardNum,
                        name, idCardNum, cvv2, inMonth, inYear, mobile), mVerifyCallback);
    }

    private void hideErrorTips() {
        mBankCardNoErrorTip.setVisibility(View.GONE);
        mNameErrorTip.setVisibility(View.GONE);
        mIdCardErrorTip.setVisibility(View.GONE);
        mPhoneNumErrorTip.setVisibility(View.GONE);
        mCvv2ErrorTip.setVisibility(View.GONE);
        mValidDateErrorTip.setVisibility(View.GONE);
    }

    /**
     * Stores the view it was built for, so one class can serve the card, phone and expiry fields.
     */
    private class ViewTextWatcher implements TextWatcher {
        private View mView;

        public ViewTextWatcher(View view) {
            mView = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable becomes an empty description; otherwise the trimmed text is used.
            String description = s == null ? "" : s.toString().trim();
            AccessibilityUtils.setSpacedDescription(mView, description);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
