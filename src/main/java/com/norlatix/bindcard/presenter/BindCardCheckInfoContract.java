/*
 * Declares the two sides of the identity and card-detail check step. The view reports progress,
 * card info, errors, notices and the next screens; the presenter takes the certificate type and
 * the submitted form.
 */
package com.norlatix.bindcard.presenter;

import android.os.Bundle;

import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.entry.Entry;

import java.util.List;

public class BindCardCheckInfoContract {
    /**
     * Every show or navigate method here is called by the presenter after a model callback or
     * screen result, most of them after clearing progress.
     */
    public interface CheckInfoView extends PresentedView, ErrorHandler {
        void finishWithResult(int resultCode, Bundle result);

        void navigateToPassword(boolean pwdExists);

        void setProgress(boolean progress);

        void showCardInfo(CheckBankCardResult bankCardInfo, FetchBankCardInfoResult oneClickInfo);

        void showFaq(String desc, int errorCode, Entry entry);

        void showIdentityHelp(Entry entry);

        void showLineNumbers(List<String> lineNumbers);

        void showNotice(String notice);

        void showProcessExpired();

        /**
         * Called both for processes that are not partner processes and when the partner bind asks
         * for a tail number.
         */
        void showSmsCaptcha();

        void showAgeLimit(String desc);

        void showUnionPay(String fontColor, String openUrl);
    }

    public interface CheckInfoPresenter extends Presenter {
        void continueBindCard();

        CertType getIdCardType();

        List<CertType> getIdCardTypes();

        void setIdCardType(CertType certType);

        /**
         * validDate is read as month then year, with two characters each, when the card needs a
         * validity period.
         */
        void submitCheckInfo(String realName, String idCard, String validDate, String cvv2, String mobileNo);

        void submitOneClick(String validDate, String cvv2);
    }
}
