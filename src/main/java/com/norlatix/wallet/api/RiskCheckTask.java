/*
 * Parses a risk-check response by error code rather than by success. Code 3000002 must carry a
 * non-empty tail number. Code 2010003 must carry the password-input flag and a non-empty error
 * title and description. Other codes, success included, set no fields.
 */
package com.norlatix.wallet.api;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风控校验接口
 */
public class RiskCheckTask extends NorlatixResponse {

    public String mTailNum;
    // 标示是否还能输密码
    public boolean mCanInputPass;
    // 当不能输密码时，该字段为错误提示信息
    public String mPassErrTitle;
    public String mPassErrDesc;

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        if (getErrorCode() == 3000002) {
            JSONObject data = response;
            String tailNum;

            try {
                tailNum = data.getString("tailNo");
            } catch (JSONException e) {
                // A missing "tailNo" becomes a ServerException without the JSON cause attached.
                throw new ServerException();
            }
            if (TextUtils.isEmpty(tailNum)) {
                throw new ServerException("RiskCheckTask tailNum is empty");
            }
            mTailNum = tailNum;
        } else if (getErrorCode() == 2010003) {
            JSONObject data = response;

            boolean canInputPass_;
            String passErrTitle_;
            String passErrDesc_;

            try {
                canInputPass_ = data.getBoolean("passCanInput");
                passErrTitle_ = data.getString("passErrTitle");
                // Though read with optString, the description is required too: an absent key gives
                // "" and fails the check below.
                passErrDesc_ = data.optString("passErrDesc");
            } catch (JSONException e) {
                throw new ServerException();
            }

            if (TextUtils.isEmpty(passErrTitle_)
                    || TextUtils.isEmpty(passErrDesc_)) {
                throw new ServerException("RiskCheckTask passErrTitle or passErrDesc is empty");
            }
            // All three are stored together, and only after the checks pass.
            mCanInputPass = canInputPass_;
            mPassErrTitle = passErrTitle_;
            mPassErrDesc = passErrDesc_;

        }

    }
}
