/*
 * Parses the recent-payees response into one of three outcomes after the base parse. Error code
 * 1010012 fills only mDialogInfo from dialogInfo. A success fills the caller's profile fields and
 * one TransferUser per element of transferUserList. Any other error keeps only the base code and
 * description. A missing key, a wrong value type or an empty required value raises
 * ServerException.
 */
package com.norlatix.transfer.model;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.api.DialogInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferRecentUserList extends NorlatixResponse {
    public boolean mHasTransferSuccessRecord;
    public long mLatestTransferTime;

    public String mUserName;
    public String mUserAvatar;

    public ArrayList<TransferUser> mTransferUserList = new ArrayList<>();

    /**
     * Null unless the response carried error code 1010012.
     */
    public DialogInfo mDialogInfo;

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        try {
            // this error code carries a dialog instead of the user list
            if (errorCode == 1010012) {
                // A missing dialogInfo object throws and becomes ServerException. If
                // fromJsonString yields null, an empty DialogInfo is stored, so this case still
                // leaves mDialogInfo non-null.
                DialogInfo dialInfo = DialogInfo.fromJsonString(response.getJSONObject("dialogInfo").toString());
                this.mDialogInfo = dialInfo != null ? dialInfo : new DialogInfo();

                return;
            } else if (isSuccess()) {
                // All of these keys are required in a success answer; a missing one raises
                // JSONException, rethrown as ServerException. Any other error answer keeps its
                // code and description for the caller.
                mHasTransferSuccessRecord = response.getBoolean("hasTransferSuccessRecord");
                mLatestTransferTime = response.getLong("latestTransferTime");
                mUserName = response.getString("userName");
                if (TextUtils.isEmpty(mUserName)) {
                    throw new ServerException("TransferRecentUser userName has error");
                }
                mUserAvatar = response.getString("selfPhotoUrl");

                // A missing or non-array transferUserList leaves the list empty.
                JSONArray recentPayments = response.optJSONArray("transferUserList");
                for (int i = 0; recentPayments != null && i < recentPayments.length(); i++) {
                    TransferUser transferUser = new TransferUser();

                    JSONObject jsonUser = recentPayments.getJSONObject(i);
                    // Every key is read before the emptiness checks, so a missing key fails as
                    // JSONException first.
                    transferUser.mTransferUserId = jsonUser.getString("transferUserId");
                    transferUser.mTransferXiaomiId = jsonUser.getString("transferXiaomiId");
                    transferUser.mTransferUserName = jsonUser.getString("transferUserName");
                    transferUser.mIsValid = jsonUser.getBoolean("isValid");
                    transferUser.mPhotoUrl = jsonUser.getString("photoUrl");
                    transferUser.mIsSetted = jsonUser.getBoolean("isSetted");
                    transferUser.mTransferNotice = jsonUser.getString("transferNotice");
                    // Name must be non-empty, and both ids are passed to AppUtils.allNotEmpty.
                    // Photo URL and notice may be empty.
                    if (TextUtils.isEmpty(transferUser.mTransferUserName)) {
                        throw new ServerException("TransferRecentUser transferUserName has error");
                    }
                    if (!AppUtils.allNotEmpty(new String[]{transferUser.mTransferUserId, transferUser.mTransferXiaomiId})) {
                        throw new ServerException("TransferRecentUser transferUserId transferXiaomiId has error");
                    }

                    // Rows added before a failing row stay in mTransferUserList.
                    mTransferUserList.add(transferUser);
                }
            }
        } catch (JSONException e) {
            // Missing or mistyped keys reach callers as ServerException.
            throw new ServerException(e);
        }
    }

}
