package com.norlatix.bindcard.presenter;

import android.os.Bundle;

import com.norlatix.bindcard.model.CardType;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.FaceVerifyResult;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.common.base.PresentedView;
import com.norlatix.counter.model.Agreement;
import com.xiaomi.jr.verification.token.VerifyRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * View and presenter contract for the bind-card screen: View2 holds what the presenter can show,
 * Presenter holds what the view can ask for.
 */
public class SelectCardTypeContract {
    public interface View2 extends PresentedView {
        void showCardNumber(String cardNumber);

        void showSupportBanks(String bankTypes, String prompt, ArrayList<CardType> cardTypes);

        void showBankIcon(String bankIcon);

        void setNextEnabled(boolean enabled);

        void showProgress();

        void hideProgress();

        void showCardNumError(String errInfo);

        /**
         * The parameter is named bankInType, yet it carries the hint text.
         */
        void showHint(String bankInType);

        void onBindCardParams(FaceVerifyResult faceVerifyResult);

        void onBindCardSuccess(SupportBank bank);

        void onBindCardResult(int resultCode, Bundle data);
    }

    /**
     * The base Presenter supplies the lifecycle; these methods add card entry, verification and card-type
     * choice.
     */
    public interface Presenter extends com.norlatix.common.base.Presenter{

        void setCardNumber(String cardNumber);
        ArrayList<Agreement> getPayMethods();

        boolean isBankCardValid();
        boolean isVerified();
        ArrayList<Agreement> getSupportedPayMethods();
        boolean isNfcEnabled();

        void refreshBankList();
        List<CertType> getBankCards();
        CertType getSelectedBankCard();

        /**
         * Picks the entry from getBankCards that getSelectedBankCard will then return.
         */
        void selectBankCard(CertType certType);

        void uploadFaceVerifyResult(VerifyRequest request);
        void showIdentityError(String identityType, String code, String message);

        void showLoading();
    }
}
