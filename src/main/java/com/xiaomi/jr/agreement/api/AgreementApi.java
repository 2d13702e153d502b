package com.xiaomi.jr.agreement.api;

import com.xiaomi.jr.agreement.AgreementConfig;
import com.xiaomi.jr.http.response.ApiResponse2;

import l.Call;
import l.x.GET;
import l.x.POST;
import l.x.Url;

public interface AgreementApi {

    @GET
    Call<ApiResponse2<AgreementConfig>> fetchAgreementConfig(@Url String url);

    @POST
    Call<ApiResponse2<Void>> confirmAgreement(@Url String url);
}
