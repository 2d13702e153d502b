package com.norlatix.autopay.api;

import com.norlatix.autopay.data.AutoPayConstants;
import com.norlatix.autopay.data.BankCardListData;
import com.norlatix.autopay.data.ChooseBankCardResponse;
import com.norlatix.autopay.data.CheckRiskResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import l.c_2;
import l.x.e_2;
import l.x.o;

/**
 * Both risk-check calls post to the same endpoint, so the server tells them apart only by which
 * form fields are present.
 */
public interface AutoPayApi {

    /**
     * Each call posts its arguments as form fields and converts the JSON reply into the declared
     * response type.
     */
    @e_2
    @o(AutoPayConstants.CHOOSE_BANK_CARD_API)
    @JsonResponseConverter
    c_2<ChooseBankCardResponse> chooseBankCard(@l.x.c_2("processId") String processId,
                                               @l.x.c_2("bindId") String bindId);

    /**
     * 获取银行卡列表
     */
    @e_2
    @o(AutoPayConstants.BANK_CARD_LIST_API)
    @JsonResponseConverter
    c_2<BankCardListData> listBankCards(@l.x.c_2("processId") String processId,
                                        @l.x.c_2("requestData") String requestData,
                                        @l.x.c_2("isSupportCvv2") boolean isSupportCvv2);

    /**
     * 验证短信
     */
    @e_2
    @o("api/risk/check")
    @JsonResponseConverter
    c_2<CheckRiskResponse> checkSmsCaptcha(@l.x.c_2("processId") String processId,
                                           @l.x.c_2("smsCaptcha") String smsCaptcha);

    /**
     * 提交 cvv2 和有效期
     */
    @e_2
    @o("api/risk/check")
    @JsonResponseConverter
    c_2<CheckRiskResponse> checkRisk(@l.x.c_2("processId") String processId,
                                     @l.x.c_2("cvv2") String cvv2,
                                     @l.x.c_2("validYear") String validYear,
                                     @l.x.c_2("validMonth") String validMonth);
}
