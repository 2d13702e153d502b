package com.xiaomi.jr.web.archive;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppResourceApi {

    /**
     * Sends the caller's timestamp and md5 as query parameters and gets back the update info
     * wrapped in ApiResponse.
     */
    @GET("v1/appResource/getUpdateInfo")
    Call<ApiResponse<UpdateInfo>> getUpdateInfo(@Query("timestamp") long timestamp, @Query("md5") String md5);
}
