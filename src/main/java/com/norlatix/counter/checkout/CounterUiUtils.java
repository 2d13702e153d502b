/*
 * Produces the display text for payment methods and shows the agreement confirmation dialog. The
 * title and summary helpers branch on the kind of PayType. They prefer server-supplied text where
 * it is present and otherwise fill string resources with amounts formatted by
 * AppUtils.formatFenToYuan. The dialog helper wires agree and cancel buttons that close the
 * dialog, forward to optional caller listeners and then report the click to analytics.
 */
package com.norlatix.counter.checkout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.InstallmentInfo;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CounterUiUtils {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private CounterUiUtils() {
    }

    /**
     * The bind-card block and the later if-else chain are separate, so a bind-card title survives
     * only when none of the later checks match. Null is returned when nothing matches. A card type
     * of 1 selects the debit wording and any other value the credit wording.
     */
    public static String getPayTypeTitle(Context context, PayType payType) {
        String title = null;
        if (payType.isBindCard()) {
            // Flag "1" formats the bank name and card kind into the bind wording; any other flag
            // uses the fixed new-card text.
            if (TextUtils.equals(payType.mPayTypeFlag, "1")) {
                boolean debitCard = payType.mBankCard.mCardType == 1;

                String typeStr = context.getString(debitCard
                        ? R.string.norlatix_bank_card_type_debit
                        : R.string.norlatix_bank_card_type_credit);
                title = context.getString(R.string.norlatix_pay_type_discount_bind,
                        payType.mBankCard.mBankName, typeStr);
            } else {
                title = context.getString(R.string.norlatix_pay_type_use_new_card_without_ug_bo);
            }
        }

        if (payType.isBankCard()) {
            // bank card
            boolean debitCard = payType.mBankCard.mCardType == 1;
            String typeStr = context.getString(debitCard
                    ? R.string.norlatix_bank_card_type_debit
                    : R.string.norlatix_bank_card_type_credit);
            //手动添加左至右阅读标识带\u200e
            title = payType.mBankCard.mBankName + typeStr + "\u200e("
                    + payType.mBankCard.mCardTailNum + ")";
        } else if (payType.isBalance()) {
            // balance
            title = context
                    .getString(R.string.norlatix_pay_type_balance, AppUtils.formatFenToYuan(payType.mBalance));

        } else if (payType.isMijinTerm()) {
            InstallmentInfo info = payType.mTermPayType;
            // A non-empty server title wins; otherwise the per-period amount and the term count
            // fill the term resource.
            if (!TextUtils.isEmpty(info.mTitle)) {
                title = info.mTitle;
            } else {
                title = context.getString(R.string.norlatix_pay_type_term,
                        AppUtils.formatFenToYuan(info.mEachPay), info.mTerm);

            }
        } else if (payType.isCreditInstallment() || payType.isCreditInstallmentBind()) {
            title = payType.getTitle();
        } else if (payType.isTermGroup()) {
            title = context.getString(R.string.norlatix_term_type);
        }

        return title;
    }

    /**
     * Returns an empty string, not null, for pay types other than the term and credit installment
     * kinds; a non-empty server summary takes priority over the fee resource.
     */
    public static String getPayTypeSummary(Context context, PayType payType) {
        String summary = "";
        if (payType.isMijinTerm()) {
            InstallmentInfo info = payType.mTermPayType;
            if (!TextUtils.isEmpty(info.mSummary)) {
                summary = info.mSummary;
            } else {
                Resources resources = context.getResources();
                summary = resources.getString(R.string.norlatix_pay_type_term_fee,
                        AppUtils.formatFenToYuan(info.mFee));
            }
        } else if (payType.isCreditInstallment() || payType.isCreditInstallmentBind()) {
            summary = payType.getSubtitle();
        }

        return summary;
    }

    /**
     * Cancelable is switched off both on the builder and on the created dialog. Each button
     * dismisses the dialog and then calls its listener when one is given, so a null listener just
     * closes the dialog. Finally the button records the click for analytics.
     */
    public static void showAgreementDialog(final Fragment fragment,
            final DialogInterface.OnClickListener agreeListener,
            final DialogInterface.OnClickListener cancelListener) {
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setCancelable(false);
        builder.setTitle(fragment.getString(R.string.norlatix_agreement_dialog_title));
        builder.setMessage(fragment.getString(R.string.norlatix_agreement_dialog_message));

        SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(R.string.norlatix_button_agree, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (agreeListener != null) {
                    agreeListener.onClick(dialog, which);
                }
                // Tracking runs after the caller's listener, so an exception thrown there skips
                // it.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        dialog.setNegativeButton(R.string.norlatix_button_cancel, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        dialog.setCancelable(false);
        // The dialog is attached under the tag "agreement" through the fragment's manager, so the
        // fragment must be attached when this is called.
        dialog.show(fragment.getFragmentManager(), "agreement");
    }
}
