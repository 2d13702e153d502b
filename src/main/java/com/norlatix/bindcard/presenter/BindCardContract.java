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

/**
 * Contract for the card-number entry screen, covering manual entry, camera scan and NFC reading.
 */
public class BindCardContract {
    public interface BindCardView extends PresentedView,
            ProgressHandler, ErrorHandler {
        void showBankInfo(QuerySupportBanksResult result);

        void showCardInfo(String processId, CheckBankCardResult checkCardResult);

        void showCardNo(String cardNo);

        void showHint(String hint);

        void showPhone(String phone, String scanHint);

        void showScanResult(String cardNo, String bank, String hint);

        void showError(String errorHint);

        void finishWithResult(int resultCode, Bundle args);
    }

    public interface BindCardPresenter extends Presenter {
        String getCardNo();

        void setCardNo(String cardNo);

        String getPhone();

        void setPhone(String phone);

        void startScan(Activity activity);

        /**
         * Called with a tag from NFC discovery to read the card number from it.
         */
        void onNfcTag(Tag tag);
    }
}
