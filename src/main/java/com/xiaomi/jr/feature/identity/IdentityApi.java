/*
 * Retrofit GET to the identity sign endpoint, taking partnerId and logId as query parameters and
 * yielding a SignResponse inside ApiResponse.
 */
package com.xiaomi.jr.feature.identity;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IdentityApi {
    @GET("jr/identity/sign")
    retrofit2.Call<ApiResponse<SignResponse>> sign(@Query("partnerId") String partnerId, @Query("logId") String logId);
}
