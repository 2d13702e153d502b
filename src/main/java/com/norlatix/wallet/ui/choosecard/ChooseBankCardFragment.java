/*
 * Resolves which bank card to hand back. A progress dialog shows while ChooseCardPresenter works,
 * and the presenter then calls bindCard to open card binding, showPayTypes to open a pay-method
 * chooser, or handleError. Each child entry reports to doActivityResult. That method ends the
 * screen with a Bundle holding the card and an isBindCard flag, or finishes without setting a
 * result here when the child is cancelled or returns no data.
 */
package com.norlatix.wallet.ui.choosecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.choosecard.ChooseCardPresenter;
import com.norlatix.wallet.platform.R;

import java.util.ArrayList;

public class ChooseBankCardFragment extends BasePaymentFragment implements ChooseCardContract.ChooseCardView {

    private static final int REQUEST_BIND_CARD = 1;
    private static final int REQUEST_CHOOSE_PAY_METHOD = 2;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        showProgressDialog(R.string.norlatix_handle_loading);
    }

    @Override
    public BasePresenter<?> onCreatePresenter() {
        return new ChooseCardPresenter();
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        // A newly bound card comes back in the result Intent under "bankCard"; anything short of
        // RESULT_OK with data just closes this screen.
        if (requestCode == REQUEST_BIND_CARD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                finishWithBankCard(data);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CHOOSE_PAY_METHOD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                PayType payType = (PayType)data.getSerializableExtra("payType");
                // For a pay type flagged isBindCard, the card is read from the result Intent under
                // "bankCard", as for a bind result; any other pay type returns the card it
                // carries, with isBindCard false.
                if (payType.isBindCard()) {
                    finishWithBankCard(data);
                } else {
                    showSelectedPayType(payType);
                }
            } else {
                finish();
            }
        }
    }

    private void finishWithBankCard(Intent data) {
        BankCard bankCard = 
                (BankCard)data.getSerializableExtra("bankCard");
        setResult(Activity.RESULT_OK, buildResultBundle(bankCard, true));
        finish();
    }

    /**
     * Both exit paths use these two keys; isBindCard is true only when the card came from a result
     * Intent rather than from a pay type.
     */
    private Bundle buildResultBundle(BankCard bankCard, boolean isBindCard) {
        Bundle b = new Bundle();
        b.putSerializable("bankCard", bankCard);
        b.putBoolean("isBindCard", isBindCard);
        return b;
    }

    @Override
    public void bindCard(String processId) {
        Bundle args = new Bundle();
        args.putString("processId", processId);
        EntryManager.getInstance().enterEntry("norlatix.bindCard", this, args, REQUEST_BIND_CARD);
    }

    @Override
    public void showPayTypes(ArrayList<PayType> payTypes, int index, String processId) {
        dismissProgressDialog();

        Bundle args = new Bundle();
        args.putSerializable("payTypes", payTypes);
        args.putString("processId", processId);
        // The preselected id belongs to the pay type at index, e.g. three pay types with index 1
        // give the second one's id; an empty list sends null.
        args.putString("payTypeId", payTypes.size() > 0 ? payTypes.get(index).mPayTypeId : null);
        EntryManager.getInstance().enterEntry("norlatix.counterChoosePayMethod", this, args, REQUEST_CHOOSE_PAY_METHOD);
    }

    @Override
    public void showSelectedPayType(PayType payType) {
        setResult(Activity.RESULT_OK, buildResultBundle(payType.mBankCard, false));
        finish();
    }

    @Override
    public void handleError(int errorCode, String desc, Throwable throwable) {
        dismissProgressDialog();
        AppUtils.showShortToast(getActivity(), desc);
        markError(errorCode, desc);
        finish();
    }
}
