package com.norlatix.balance.api;

import com.norlatix.balance.model.BalanceInfo;
import com.xiaomi.jr.http.JsonResponseConverter;

import l.c_2;
import l.x.o;

/**
 * 余额模块网络请求接口类。
 *
 */
public interface BalanceApi {

    /**
     * POST with an empty body; the JSON reply is parsed into BalanceInfo.
     */
    @o("api/user/balance")
    @JsonResponseConverter
    c_2<BalanceInfo> fetchBalanceInfo();
}
