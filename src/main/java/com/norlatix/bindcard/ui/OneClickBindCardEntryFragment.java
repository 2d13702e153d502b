/*
 * Serves as the view for OneClickBindCardEntryPresenter, which onCreatePresenter creates, and
 * sends the user to the next bind-card page based on what the presenter reports. A one-click
 * result opens the check-info page with the card check result and the fetched card info. Otherwise
 * goToNormalBind opens the number input page when a process id exists, or the bind card entry page
 * when none does. The opened page's result is passed straight back as this fragment's own result
 * before it finishes.
 */
package com.norlatix.bindcard.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.presenter.OneClickBindCardContract;
import com.norlatix.bindcard.presenter.OneClickBindCardEntryPresenter;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.util.WalletLogger;

public class OneClickBindCardEntryFragment extends BasePaymentFragment
                                           implements OneClickBindCardContract.OneClickBindCardView {
    private static final String TAG = "OneClickBindCardEntryFra";

    @Override
    public void showOneClickBindCard(String processId, CheckBankCardResult checkCardResult,
                                     FetchBankCardInfoResult fetchCardInfoResult) {
        dismissProgressDialog();

        WalletLogger.debug(TAG, "go check card info");

        Bundle args = new Bundle();
        args.putString("processId", processId);
        args.putSerializable("cardNumInfo", checkCardResult);
        args.putSerializable("oneClickCardInfo", fetchCardInfoResult);
        // Request code 20; doFragmentResult does not tell the codes 19, 20 and 21 apart.
        startFragmentForResult(BindCardCheckInfoFragment.class, args,
                20, null, BindCardActivity.class);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);

        WalletLogger.debug(TAG, "do result, req : " + requestCode + " ; res : " + resultCode);

        // Any child result, including a cancel, is forwarded unchanged, and this fragment closes
        // with it.
        setResult(resultCode, result);
        finish();
    }

    @Override
    public void goToNormalBind(String processId) {
        dismissProgressDialog();

        Bundle args = new Bundle();
        // An empty or missing process id means no bind process exists yet, so the user goes to the
        // entry page instead of the number input page.
        if (TextUtils.isEmpty(processId)) {
            WalletLogger.debug(TAG, "go to bind card entry");
            startFragmentForResult(BindCardEntryFragment.class, args,
                    21, null, TranslucentActivity.class);
        } else {
            WalletLogger.debug(TAG, "go to input card num");
            args.putString("processId", processId);
            startFragmentForResult(BindCardInputCardNumberFragment.class, args,
                    19, null,
                    BindCardActivity.class);
        }
    }

    @Override
    public void handleError(int errorCode, String errorDesc, Throwable error) {
        String msg = "handle error : " + errorCode + " ; errorDesc : " + errorDesc;
        dismissProgressDialog();
        WalletLogger.debug(TAG, msg, error);
        markError(errorCode, errorDesc);

        // On error the fragment finishes after marking the error; no result is set here.
        finish();
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.norlatix_bind_card_handle_loading);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new OneClickBindCardEntryPresenter();
    }
}
