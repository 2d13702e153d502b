package com.xiaomi.jr.scaffold;

import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.scaffold.configuration.Configuration;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoint that sends a GET to v1/appConfig with the package name and device id as query
 * parameters and returns the app Configuration wrapped in ApiResponse.
 */
public interface ConfigApi {

    /**
     * 获取App配置信息
     */
    @GET("v1/appConfig")
    Call<ApiResponse<Configuration>> fetchAppConfig(@Query("packageName") String packageName, @Query("deviceId") String deviceId);

}
