/*
 * Parses the real-name lookup response. mSupportBankUrl is read whatever the outcome and mRealName
 * only on success. Two failure codes are turned into thrown statuses built from the server's title
 * and summary; other failures return normally with mRealName unset.
 */
package com.norlatix.wallet.api;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.error.NeedIdentityVerifyStatus;
import com.norlatix.wallet.error.VerifyIdentityFailedStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameTask extends NorlatixResponse {

    public String mRealName;
    public String mSupportBankUrl;

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        // Read before the success check, so it is filled on failure too.
        mSupportBankUrl = response.optString("supportBankUrl");
        if (isSuccess()) {
            JSONObject data = response;
            mRealName = data.optString("realName");
        } else {
            // Code 2010023 requires non-empty "title" and "summary" and always ends in an
            // exception: a ServerException if either is missing or empty,
            // VerifyIdentityFailedStatus otherwise.
            if (getErrorCode() == 2010023) {
                JSONObject data = response;

                String title;
                String desc;
                try {
                    title = data.getString("title");
                    desc = data.getString("summary");
                } catch (JSONException e) {
                    throw new ServerException(e);
                }

                if (!AppUtils.allNotEmpty(title, desc)) {
                    throw new ServerException("title or summary is empty");
                }

                throw new VerifyIdentityFailedStatus(title, desc);
            } else if (getErrorCode() == 2010021) {
                JSONObject data = response;

                // Code 2010021 treats every field as optional: canCancel defaults to false and
                // missing texts become empty strings.
                boolean canCancel = data.optBoolean("canCancel", false);
                throw new NeedIdentityVerifyStatus(canCancel,
                        true, data.optString("title"), data.optString("summary"));
            }
        }
    }

}
