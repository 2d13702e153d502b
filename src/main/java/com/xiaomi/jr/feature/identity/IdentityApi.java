package com.xiaomi.jr.feature.identity;

import com.xiaomi.jr.http.response.ApiResponse2;

import l.x.f_2;
import l.x.t;

public interface IdentityApi {
    /**
     * GET request; both values go into the query string.
     */
    @f_2("jr/identity/sign")
    l.c_2<ApiResponse2<SignResponse>> sign(@t("partnerId") String partnerId, @t("logId") String logId);
}
