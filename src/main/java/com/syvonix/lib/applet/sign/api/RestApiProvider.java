package com.syvonix.lib.applet.sign.api;

import com.syvonix.lib.applet.network.http.HttpCall;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.ReportConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/** The store server's report settings call. */
public final class RestApiProvider {

    private static volatile RestApi instance;

    /**
     * Package-private, so callers elsewhere reach the call only through RestApi.
     */
    interface ConfigService {
        @GET("runtime/data-report/apm/private/config")
        Call<ApiResponse<ReportConfig>> reportConfig(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
                @Query("deviceId") String deviceId);
    }

    /** The report settings of a store for this device. */
    public static final class RestApi {
        private final ConfigService service;

        RestApi(ConfigService service) {
            this.service = service;
        }

        /**
         * Makes a new Retrofit call each time, since one call can run only once.
         */
        public HttpCall<ApiResponse<ReportConfig>> request(String finStoreConfig, String deviceId) {
            return new HttpCall<>(service.reportConfig(finStoreConfig, deviceId));
        }
    }

    private RestApiProvider() {
    }

    public static RestApi get() {
        if (instance == null) {
            synchronized (RestApiProvider.class) {
                if (instance == null) {
                    // Built once on the plain API, double-checked under the class lock.
                    instance = new RestApi(ApiCallFactories.create(ConfigService.class,
                            ApiCallFactories.BASE + "/api/v1/mop/", ApiCallFactories.client()));
                }
            }
        }
        return instance;
    }
}
