/*
 * Declares two GET calls: one for the consumption-loan category entrance, answered as an
 * EntranceInfo, and one for a bank-card chooser URL, built from the returnUrl, skipChooseCard and
 * extraInfo query parameters.
 */
package com.norlatix.codepay.api;

import com.norlatix.codepay.model.EntranceInfo;
import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CategoryApi {
    @GET("v1/consumptionLoan/category/v1")
    Call<ApiResponse<EntranceInfo>> getCategories();

    @GET("v1/mipay/chooseBankCard/h5")
    Call<ApiResponse<String>> getChooseBankCardUrl(@Query("returnUrl") String returnUrl,
                                                 @Query("skipChooseCard") int skipChooseCard,
                                                 @Query("extraInfo") String extraInfo);
}
