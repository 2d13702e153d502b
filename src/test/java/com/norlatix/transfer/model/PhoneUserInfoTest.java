package com.norlatix.transfer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlatix.common.http.NorlatixException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Transfer by phone number: the users the server finds for a number, each ready for the transfer
 * page; a refusal, there or for the recent payees, keeps the server's own code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneUserInfoTest {

    private static JSONObject user(String id, String phone) throws Exception {
        return new JSONObject().put("transferUserId", id).put("transferUserName", "Li")
                .put("transferXiaomiId", "x" + id).put("photoUrl", "").put("isSetted", true)
                .put("transferPhoneNumber", phone).put("transferNotice", "");
    }

    private static PhoneUserInfo parse(JSONObject... users) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            list.put(u);
        }
        PhoneUserInfo info = new PhoneUserInfo();
        info.parse(new JSONObject().put("errcode", 200).put("selfPhotoUrl", "").put("userName", "Me")
                .put("benefitInfo", list));
        return info;
    }

    @Test
    public void theUsersFoundForANumberAreReadyForTheTransferPage() throws Exception {
        PhoneUserInfo info = parse(user("1", "138****0001"), user("2", "138****0002").put("hasTransfer", true));

        assertEquals("Me", info.mUserName);
        assertEquals(Arrays.asList("138****0001", "138****0002"), info.getPhoneNumbers());
        PhoneNumberInfo first = info.mTransferUsers.get(0);
        assertEquals("1", first.transferUserId);
        assertEquals("x1", first.transferXiaomiId);
        assertTrue(first.isSetted);
        // hasTransfer is optional and defaults to false
        assertFalse(first.hasTransfer);
        assertTrue(info.mTransferUsers.get(1).hasTransfer);
    }

    @Test(expected = NorlatixException.class)
    public void aUserWithoutPhoneNumberFailsTheWholeAnswer() throws Exception {
        parse(user("1", "138****0001"), user("2", ""));
    }

    @Test
    public void aRefusalKeepsTheServersCodeAndMessage() throws Exception {
        JSONObject refused = new JSONObject().put("errcode", 2040004).put("errDesc", "no such user");
        PhoneUserInfo byPhone = new PhoneUserInfo();
        byPhone.parse(refused);
        TransferRecentUserList recent = new TransferRecentUserList();
        recent.parse(refused);

        assertEquals(2040004, byPhone.getErrorCode());
        assertEquals("no such user", recent.getErrorDesc());
        assertEquals(2040004, recent.getErrorCode());
    }
}
