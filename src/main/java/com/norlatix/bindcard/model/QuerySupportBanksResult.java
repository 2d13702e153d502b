/*
 * Reads the settings shown before binding a card from a successful response's nested "data"
 * object. These are the verification and password flags, a help URL, a disable reason, the pay and
 * privacy agreements, the card types and the banks available for one-click binding. Any failure,
 * including a ServerException from the list parsers, is logged and rethrown wrapped in a new
 * ServerException.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Agreement;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class QuerySupportBanksResult extends NorlatixResponse implements Serializable {
    private static final String TAG = "QuerySupportBanksResult";

    public boolean mIsVerify;

    public boolean mNeedVerifyPass;


    public boolean mNeedSetPass;

    public boolean mNeedVerifyFace;

    public String mHelpUrl;
    public String mDisableReason;

    public Agreement mPayAgreement;

    public Agreement mPrivacyAgreement;

    public ArrayList<CardType> mBankCardTypes;

    public ArrayList<SupportBank> mSupportOneClickBindBanks;


    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {
            try {
                // Required keys are "data", isVerify, needVerifyPass, needSetPass, helpUrl and
                // payAgreement; the rest are read with opt methods and may be absent.
                JSONObject body = data.getJSONObject("data");
                mIsVerify = body.getBoolean("isVerify");
                mNeedVerifyPass = body.getBoolean("needVerifyPass");
                mNeedSetPass = body.getBoolean("needSetPass");
                mNeedVerifyFace = body.optBoolean("needVerifyFace");
                mDisableReason = body.optString("disableReason");
                mHelpUrl = body.getString("helpUrl");

                mPayAgreement = Agreement.parseFromJson(body.getJSONObject("payAgreement"));

                JSONObject privacyAgreementObject = body.optJSONObject("privacyAgreement");
                // Without a "privacyAgreement" object, mPrivacyAgreement stays null.
                if (privacyAgreementObject != null) {
                    mPrivacyAgreement = Agreement.parseFromJson(privacyAgreementObject);
                }

                // Card types and banks are parsed from the same "data" object as the flags.
                mBankCardTypes = CardType.parseCardTypes(body);

                mSupportOneClickBindBanks = SupportBank.parseBanks(body);

            } catch (Exception e) {
                WalletLogger.debug(TAG, "parse data failed", e);
                throw new ServerException(e);
            }
        }
    }
}
