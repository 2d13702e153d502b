/*
 * Turns the phone-lookup response into the caller's own name and avatar plus one PhoneNumberInfo
 * per element of benefitInfo. After the base parse, a non-success response stops at once. A
 * success response must carry selfPhotoUrl and a non-empty userName. Each element must carry every
 * key read below, with non-empty user id, name, transferXiaomiId and phone number. Any failed
 * check or JSONException ends the parse as a ServerException. getPhoneNumbers then lists the
 * parsed numbers in response order.
 */
package com.norlatix.transfer.model;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneUserInfo extends NorlatixResponse {
    public String mUserName;            // 本人姓名
    public String mUserAvatar;          // 个人头像

    /**
     * Starts empty, so getPhoneNumbers returns an empty list when nothing was parsed.
     */
    public ArrayList<PhoneNumberInfo> mTransferUsers = new ArrayList<>();

    public ArrayList<String> getPhoneNumbers() {
        // Builds a new list on each call, one entry per parsed user in the same order.
        ArrayList<String> phoneNumbers = new ArrayList<>();
        for (PhoneNumberInfo phoneNumberInfo : mTransferUsers) {
            phoneNumbers.add(phoneNumberInfo.transferPhoneNumber);
        }
        return phoneNumbers;
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);
        // As in TransferVerifyUser, an error response keeps its code and description and no
        // field check is made.
        if (!isSuccess()) {
            return;
        }

        try {
            // getString throws when the key is missing, but an empty avatar string is accepted.
            String userAvatar = response.getString("selfPhotoUrl");
            String userName = response.getString("userName");
            if (TextUtils.isEmpty(userName)) {
                throw new ServerException("UserInfoByPhoneNum userName is empty");
            }

            // Own name and avatar are stored only after userName passes its check.
            this.mUserName = userName;
            this.mUserAvatar = userAvatar;

            // A missing or non-array benefitInfo is not an error and leaves mTransferUsers empty.
            JSONArray userInfoJson = response.optJSONArray("benefitInfo");
            for (int i = 0; userInfoJson != null && i < userInfoJson.length(); i++) {
                JSONObject phoneResultJson = userInfoJson.getJSONObject(i);
                PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                String transferUserId = phoneResultJson.getString("transferUserId");
                if (TextUtils.isEmpty(transferUserId)) {
                    throw new ServerException("UserInfoByPhoneNum transferUserId has error");
                }
                String transferUserName = phoneResultJson.getString("transferUserName");
                if (TextUtils.isEmpty(transferUserName)) {
                    throw new ServerException("UserInfoByPhoneNum transferUserName is empty");
                }
                String transferXiaomiId = phoneResultJson.getString("transferXiaomiId");
                if (TextUtils.isEmpty(transferXiaomiId)) {
                    throw new ServerException("UserInfoByPhoneNum userXiaomiId is empty");
                }
                String transferUserAvatar = phoneResultJson.getString("photoUrl");
                // isSetted and transferNotice are required keys, but their values are not checked.
                boolean isSetted = phoneResultJson.getBoolean("isSetted");
                String phoneNumber = phoneResultJson.getString("transferPhoneNumber");
                if (TextUtils.isEmpty(phoneNumber)) {
                    throw new ServerException("UserInfoByPhoneNum phoneNumber is empty");
                }
                String transferNotice = phoneResultJson.getString("transferNotice");
                // Unlike isSetted, hasTransfer may be absent and then counts as false.
                boolean hasTransfer = phoneResultJson.optBoolean("hasTransfer", false);

                phoneNumberInfo.transferUserId = transferUserId;
                phoneNumberInfo.transferUserName = transferUserName;
                phoneNumberInfo.transferXiaomiId = transferXiaomiId;
                phoneNumberInfo.photoUrl = transferUserAvatar;
                phoneNumberInfo.isSetted = isSetted;
                phoneNumberInfo.transferPhoneNumber = phoneNumber;
                phoneNumberInfo.transferNotice = transferNotice;
                phoneNumberInfo.hasTransfer = hasTransfer;

                // Entries are appended one by one, so when a later entry fails, the earlier ones
                // remain in the list.
                mTransferUsers.add(phoneNumberInfo);
            }
        } catch (JSONException e) {
            // A missing key or wrong value type surfaces to callers as ServerException, like the
            // explicit checks.
            throw new ServerException(e);
        }
    }
}
