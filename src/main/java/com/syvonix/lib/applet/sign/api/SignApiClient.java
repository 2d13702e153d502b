package com.syvonix.lib.applet.sign.api;

import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.PrivateReportReq;
import com.syvonix.lib.applet.rest.model.ReportConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The signed private APM report; RequestInterceptor sends it to the store's APM server (and
 * GzipRequestInterceptor compresses it when the content encoding says gzip).
 */
public final class SignApiClient {

    private static volatile ReportApi instance;

    /** The private report call; the answer carries the server's report settings. */
    public interface ReportApi {
        /**
         * A null contentEncoding sends no Content-Encoding header at all.
         */
        @POST("runtime/data-report/apm/private")
        Call<ApiResponse<ReportConfig>> report(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
                @Body PrivateReportReq req, @Header("Content-Encoding") String contentEncoding);
    }

    private SignApiClient() {
    }

    public static ReportApi instance() {
        if (instance == null) {
            synchronized (SignApiClient.class) {
                if (instance == null) {
                    // The gzip interceptor is added after RequestInterceptor, so it runs second
                    // and sees the request already pointed at the store's server.
                    instance = ApiCallFactories.create(ReportApi.class, ApiCallFactories.BASE + "/api/v1/mop/",
                            ApiCallFactories.client().newBuilder()
                                    .addInterceptor(new com.syvonix.lib.applet.sign.GzipRequestInterceptor()).build());
                }
            }
        }
        return instance;
    }
}
