/*
 * Parses the verify-user response describing one payee and the caller. After the base parse, a
 * non-success response stops with every field left at its default. A success must have non-empty
 * transferUserId, userName, transferUserName and transferXiaomiId, and must also have isSetted,
 * selfPhotoUrl, photoUrl and transferNotice. Values are read into locals and assigned only after
 * every check passes, so a failed parse leaves all fields null or false.
 */
package com.norlatix.transfer.model;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferVerifyUser extends NorlatixResponse {
    public String mTransferUserId;      // 支付用户ID(receiverId)
    public String mUserName;            // 本人姓名
    public String mTransferUserName;    // 转账对象姓名
    public String mTransferXiaomiId;    // 收款对象的小米ID(字符串)
    public String mUserAvatar;          // 个人头像
    public String mTransferUserAvatar;  // 收款对象头像
    public String mTransferNotice;      // 收款对象转账提醒
    public boolean mIsSetted;           // 收款对象是否已设置过转账提醒

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);
        // Error answers keep only the base class's code and description.
        if (!isSuccess()) {
            return;
        }

        try {
            String transferUserId = response.getString("transferUserId");
            if (TextUtils.isEmpty(transferUserId)) {
                throw new ServerException("TransferVerifyUser transferUserId has error");
            }

            String userName = response.getString("userName");
            if (TextUtils.isEmpty(userName)) {
                throw new ServerException("TransferVerifyUser userName is empty");
            }

            String transferUserName = response.getString("transferUserName");
            if (TextUtils.isEmpty(transferUserName)) {
                throw new ServerException("TransferVerifyUser transferUserName is empty");
            }

            String transferXiaomiId = response.getString("transferXiaomiId");
            if (TextUtils.isEmpty(transferXiaomiId)) {
                throw new ServerException("TransferVerifyUser userXiaomiId is empty");
            }

            // These four keys must be present, but empty strings are accepted.
            boolean isSetted = response.getBoolean("isSetted");
            String userAvatar = response.getString("selfPhotoUrl");
            String transferUserAvatar = response.getString("photoUrl");
            String transferNotice = response.getString("transferNotice");

            this.mTransferUserId = transferUserId;
            this.mUserName = userName;
            this.mTransferUserName = transferUserName;
            this.mTransferXiaomiId = transferXiaomiId;
            this.mUserAvatar = userAvatar;
            this.mTransferUserAvatar = transferUserAvatar;
            this.mTransferNotice = transferNotice;
            this.mIsSetted = isSetted;

        } catch (JSONException e) {
            // Missing keys or wrong types reach callers as ServerException, the same as the
            // emptiness checks.
            throw new ServerException(e);
        }
    }
}
