/*
 * Retrofit interface that posts one form-encoded field named data to v1/app/net and expects an
 * ApiResponse carrying no value.
 */
package com.xiaomi.jr.http.gslb;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NetApi {
    @POST(value = "v1/app/net")
    @FormUrlEncoded
    Call<ApiResponse<Void>> postData(@Field(value = "data") String data);
}
