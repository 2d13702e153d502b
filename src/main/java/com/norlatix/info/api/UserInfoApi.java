package com.norlatix.info.api;

import com.norlatix.info.model.UserWalletInfo;

import l.c_2;
import l.x.o;

/**
 * Single endpoint for the account summary, sent as a POST with no body.
 */
public interface UserInfoApi {
    @o("api/user/account/info")
    c_2<UserWalletInfo> fetchAccountInfo();
}
