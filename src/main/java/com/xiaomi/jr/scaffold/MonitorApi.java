package com.xiaomi.jr.scaffold;

import com.xiaomi.jr.http.response.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoint that POSTs the given map as form-encoded fields to credit/api/monitor/stat;
 * the response wraps Void, so it carries no data.
 */
public interface MonitorApi {

    /**
     * 监控统计数据上报
     */
    @POST("credit/api/monitor/stat")
    @FormUrlEncoded
    Call<ApiResponse<Void>> postMonitorStat(@FieldMap Map<String, String> fields);

}
