/*
 * Parses a bank card check response into a validated BankCard, its agreements, three identity and
 * password flags, and the certificate type choices. doParse validates the card before storing it,
 * then reads the flags, then calls loadCertInfo. loadCertInfo needs mBankCard to be set, because
 * it writes the multi-type ID flag onto the card. A missing flag or an invalid card raises
 * ServerException.
 */
package com.norlatix.bindcard.model;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.BankCard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBankCardResult extends NorlatixResponse implements Serializable {

    public BankCard mBankCard;

    public ArrayList<Agreement> mAgreements = new ArrayList<Agreement>();

    public boolean mIdentityVisible;

    public boolean mIdentityEditable;

    public boolean mIsPassSet;

    public CertType mCurrentCardInfo;

    public ArrayList<CertType> mIDCardTypes;

    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {
            // The card is validated before it is assigned, so a rejected card leaves mBankCard
            // null.
            BankCard card = BankCard.fromJson(data);
            validateBankCard(card);
            mBankCard = card;

            mAgreements = Agreement.parseListFromJson(data);

            boolean identityVisible;
            boolean identityEditable;
            boolean isPassSet;
            // All three flags are required and are read into locals first, so none is stored
            // unless all three are present.
            try {
                identityVisible = data.getBoolean("identityVisible");
                identityEditable = data.getBoolean("identityEditable");
                isPassSet = data.getBoolean("isPassSet");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
            mIdentityVisible = identityVisible;
            mIdentityEditable = identityEditable;
            mIsPassSet = isPassSet;

            loadCertInfo(data);
        }
    }

    private void loadCertInfo(JSONObject data) throws PaymentException {
        mIDCardTypes = CertType.parseCertTypes(data);

        String certType = data.optString("certType");
        // An absent or empty "certType" falls back to the default type; both paths take the name
        // from a string resource.
        mCurrentCardInfo = TextUtils.isEmpty(certType)
                ? CertType.createDefault(BundleActivator.getAppContext())
                : CertType.createWithType(BundleActivator.getAppContext(), certType);

        // Multiple ID types are offered only when the server listed some and the card carries
        // neither a covered ID number nor a covered name; validateBankCard ensures those two are
        // either both set or both empty.
        mBankCard.setMultiTypeIdCardSupported(!mIDCardTypes.isEmpty()
                && TextUtils.isEmpty(mBankCard.mCoveredIdCard)
                && TextUtils.isEmpty(mBankCard.mCoveredName));
    }


    /**
     * Checks run in order, and the first failure throws: name and tail number present, a valid
     * card type, the credit card's field flags set, and covered name and ID present together. For
     * example, a covered name with an empty covered ID fails at the last check.
     */
    private void validateBankCard(BankCard bankCard) throws ServerException {
        if (!AppUtils.allNotEmpty(bankCard.mBankName, bankCard.mCardTailNum)) {
            throw new ServerException("CheckBankCardNumberTask Bank Card bankName or cardTailNum is null");
        }
        boolean isBankCardTypeValid = BankCard.isValidCardType(bankCard.mCardType);
        if (!isBankCardTypeValid) {
            throw new ServerException("CheckBankCardNumberTask Bank Card cardType is invalid");
        }
        // card type 2 is a credit card
        if (bankCard.mCardType == 2 && (bankCard.mNeedValidPeriod == null || bankCard.mNeedCvv2 == null)) {
            throw new ServerException("CheckBankCardNumberTask Credit Card needCvv2 and needValidPeriod must be set");
        }

        if (TextUtils.isEmpty(bankCard.mCoveredName) && !TextUtils.isEmpty(bankCard.mCoveredIdCard)) {
            throw new ServerException("CheckBankCardNumberTask coverdName and coverdIdCard must appear at the same time");
        }

        if (!TextUtils.isEmpty(bankCard.mCoveredName) && TextUtils.isEmpty(bankCard.mCoveredIdCard)) {
            throw new ServerException("CheckBankCardNumberTask coverdName and coverdIdCard must appear at the same time");
        }
    }
}
