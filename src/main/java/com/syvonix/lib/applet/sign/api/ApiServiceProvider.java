package com.syvonix.lib.applet.sign.api;

import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.AppletInfoVersionReq;
import com.syvonix.lib.applet.rest.model.DomainCrtReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The store server's calls of the start: the pinned certificates of an organisation, an applet's domain lists. */
public final class ApiServiceProvider {

    /** The calls, each naming its store by the store config JSON header. */
    public interface ApiService {

        /** The organisation's certificates that changed against the hashes sent, answered encoded. */
        @POST("runtime/domain-crt")
        Call<ApiResponse<String>> updateDomainCrts(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
                @Body DomainCrtReq req);

        /** The domains an applet's web views and network calls may reach, and its white and black list. */
        @POST("runtime/domain/app")
        Call<ApiResponse<AppRuntimeDomain>> appRuntimeDomain(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
                @Body AppletInfoVersionReq req);
    }

    /**
     * Volatile so that the double-checked lock below hands every thread one fully built service.
     */
    private static volatile ApiService instance;

    private ApiServiceProvider() {
    }

    public static ApiService getInstance() {
        if (instance == null) {
            synchronized (ApiServiceProvider.class) {
                if (instance == null) {
                    // Both calls go to the plain /api/v1/mop/ API. The encoded answer of
                    // updateDomainCrts arrives as a String inside ApiResponse, for the caller to
                    // decode.
                    instance = ApiCallFactories.create(ApiService.class, ApiCallFactories.BASE + "/api/v1/mop/",
                            ApiCallFactories.client());
                }
            }
        }
        return instance;
    }
}
