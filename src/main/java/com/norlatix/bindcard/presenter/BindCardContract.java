/*
 * Declares the view and presenter interfaces for the card number step. The view shows supported
 * banks, the card number, hints, card type and errors, and can pass a process id and card check
 * result on to identity verification. The presenter takes card numbers, NFC tags and a smart card
 * reader setup bound to an Activity.
 */
package com.norlatix.bindcard.presenter;

import android.app.Activity;
import android.nfc.Tag;
import android.os.Bundle;

import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;

public class BindCardContract {
    public interface BindCardView extends PresentedView,
            ProgressHandler, ErrorHandler {
        void showBankInfo(QuerySupportBanksResult result);

        /**
         * Takes both the process id and the card check result, which the identity and card-detail
         * step loads as processId and cardNumInfo.
         */
        void navigateToIdentityVerify(String processId, CheckBankCardResult checkCardResult);

        void showCardNo(String cardNo);

        void showHint(String hint);

        void showCardType(String bankIconUrl, String typeText);

        void showVerifyFailedDialog(String processId, String title, String message);

        void showError(String errorHint);

        void finishWithResult(int resultCode, Bundle args);
    }

    public interface BindCardPresenter extends Presenter {
        String getSupportBankUrl();

        void setCardNo(String cardNo);

        String getProcessId();

        void checkCardType(String cardNo);

        void initSmartCardReader(Activity activity);

        /**
         * Receives the platform NFC Tag that was read.
         */
        void onNfcTag(Tag tag);
    }
}
