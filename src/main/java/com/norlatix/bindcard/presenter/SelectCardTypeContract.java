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
 * View and presenter contract for the bind-card screen: View holds what the presenter can show,
 * Presenter holds what the view can ask for.
 */
public class SelectCardTypeContract {
    public interface View extends PresentedView {
        void openBankH5Page(String url);

        void showCardTypes(String cardTypes, String disableReason,
                ArrayList<CardType> cardTypeDescList);

        void showHelpAction(String helpUrl);

        void setLoadingShown(boolean shown);

        void showFaceAuthDialog();

        void showIdentityInputs();

        void showAgeLimitDialog(String message);

        void openBankApp(String bankAppUrl);

        void startFaceVerify(FaceVerifyResult faceVerifyResult);

        void showBank(SupportBank bank);

        void finishWithResult(int resultCode, Bundle data);
    }

    /**
     * The base Presenter supplies the lifecycle; these methods add card entry, verification and card-type
     * choice.
     */
    public interface Presenter extends com.norlatix.common.base.Presenter{

        void startBindCallback(String callbackParams);
        ArrayList<Agreement> getDebitAgreements();

        boolean isVerifyPassNeeded();
        boolean isVerified();
        ArrayList<Agreement> getCreditAgreements();
        boolean isSetPassNeeded();

        void cancelBindCallback();
        List<CertType> getCertTypes();
        CertType getSelectedCertType();

        /**
         * Picks the entry from getCertTypes that getSelectedCertType will then return.
         */
        void selectCertType(CertType certType);

        void uploadFaceVerifyResult(VerifyRequest request);
        void setIdentity(String userName, String idCard, String cardType);

        void requestFaceVerify();
    }
}
