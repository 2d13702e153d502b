/*
 * Retrofit calls for agreements: GET the update config and POST the confirmation, each to a full
 * URL given by the caller.
 */
package com.xiaomi.jr.agreement.api;

import com.xiaomi.jr.agreement.AgreementConfig;
import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AgreementApi {

    @GET
    Call<ApiResponse<AgreementConfig>> fetchAgreementConfig(@Url String url);

    @POST
    Call<ApiResponse<Void>> confirmAgreement(@Url String url);
}
