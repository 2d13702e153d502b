/*
 * Retrofit declaration of the account-info request, a POST with no body that returns
 * UserWalletInfo.
 */
package com.norlatix.info.api;

import com.norlatix.info.model.UserWalletInfo;

import retrofit2.Call;
import retrofit2.http.POST;

public interface UserInfoApi {
    @POST("api/user/account/info")
    Call<UserWalletInfo> fetchAccountInfo();
}
