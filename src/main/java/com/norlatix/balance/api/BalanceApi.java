/*
 * Declares the Retrofit call that POSTs to the user balance endpoint and converts the JSON reply
 * into a BalanceInfo.
 */
package com.norlatix.balance.api;

import com.norlatix.balance.model.BalanceInfo;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * 余额模块网络请求接口类。
 *
 */
public interface BalanceApi {

    @POST("api/user/balance")
    @JsonResponseConverter
    Call<BalanceInfo> fetchBalanceInfo();
}
