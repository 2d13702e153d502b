package com.syvonix.lib.applet.network.api;

import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp;
import com.syvonix.lib.applet.sign.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The store server's batch calls, plain (/api/v1/mop/) and answered encrypted (/api/v2/mop/). The
 * store config JSON header names the store; RequestInterceptor puts its API server in place of the
 * placeholder host.
 */
public final class Rest {

    private static final String BASE = "http://store.invalid";

    private static volatile RestService httpsService;
    private static volatile RestService httpsCApiService;

    /** The batch calls of a store. */
    public interface RestService {

        @POST("runtime/gray-release/app/batch")
        Call<ApiResponse<GrayAppletVersionBatchResp>> grayAppletVersionBatch(
                @Header("fin-applet-store-config-json") String finStoreConfig, @Body GrayAppletVersionBatchReq req);

        @POST("runtime/gray-release/app/batch")
        Call<ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>> grayAppletVersionBatchEncrypted(
                @Header("fin-applet-store-config-json") String finStoreConfig, @Body GrayAppletVersionBatchReq req);
    }

    private Rest() {
    }

    public static RestService getHttpsService() {
        if (httpsService == null) {
            synchronized (Rest.class) {
                if (httpsService == null) {
                    httpsService = create(BASE + "/api/v1/mop/");
                }
            }
        }
        return httpsService;
    }

    public static RestService getHttpsCApiService() {
        if (httpsCApiService == null) {
            synchronized (Rest.class) {
                if (httpsCApiService == null) {
                    httpsCApiService = create(BASE + "/api/v2/mop/");
                }
            }
        }
        return httpsCApiService;
    }

    private static RestService create(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(CommonKt.getGSon()))
                .build()
                .create(RestService.class);
    }
}
