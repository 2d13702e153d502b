/*
 * Reads bind-card prefill data from a successful response: a one-click flag, whether a password
 * must be set, certificate types, one-click identity, phone and card values, a bind key and a
 * sign. Any parse failure is only logged. Fields read before the failing read keep their values,
 * and the rest stay at their defaults.
 */
package com.norlatix.bindcard.model;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class FetchBankCardInfoResult extends NorlatixResponse implements Serializable {
    private static final String TAG = "FetchBankCardInfoResult";


    public int mOneClickFlag;
    public boolean mNeedSetPass;
    public ArrayList<CertType> mIDCardTypes;
    public String mErrMsg;
    public String mOneClickIdCard;
    public String mOneClickRealName;
    public String mOneClickMobileNo;
    public String mOneClickBankCardNo;
    public CertType mCertType;

    public String mBindKey;

    public String mSign;


    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {
            WalletLogger.debug(TAG, "fetch bank card info success");
            try {
                // Read first with getInt, so if oneClickFlag is missing or not a number, no other
                // field is filled.
                mOneClickFlag = data.getInt("oneClickFlag");
                mNeedSetPass = data.optBoolean("needSetPass");
                mIDCardTypes = CertType.parseCertTypes(data);
                mErrMsg = data.optString("errMsg");
                mOneClickIdCard = data.optString("oneClickIdCard");
                mOneClickRealName = data.optString("oneClickRealName");
                mOneClickMobileNo = data.optString("oneClickMobileNo");
                mOneClickBankCardNo = data.optString("oneClickBankCardNo");

                // The value is itself JSON text and is parsed again here; it must hold "type" and
                // "name", and an empty value leaves mCertType null.
                String certTypeString = data.optString("oneClickCertType");
                if (!TextUtils.isEmpty(certTypeString)) {
                    JSONObject certTypeObject = new JSONObject(certTypeString);
                    mCertType = CertType.create(certTypeObject.getString("type"), certTypeObject.getString("name"));
                }

                mBindKey = data.optString("bindKey");

                mSign = data.optString("sign");

            } catch (Exception e) {
                WalletLogger.debug(TAG, "parse failed", e);
            }
        }
    }



}
