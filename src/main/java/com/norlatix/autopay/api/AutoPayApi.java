/*
 * Retrofit service for the partner auto-pay flow. Each method builds a form-encoded POST whose
 * fields come from its parameters. Callers such as ChooseCardPresenter run the returned Call
 * through RxUtils, and the body is parsed into a NorlatixResponse subclass.
 */
package com.norlatix.autopay.api;

import com.norlatix.autopay.data.AutoPayConstants;
import com.norlatix.autopay.data.BankCardListData;
import com.norlatix.autopay.data.ChooseBankCardResponse;
import com.norlatix.autopay.data.CheckRiskResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * checkSmsCaptcha and checkRisk post to the same path and differ only in the form fields they
 * send.
 */
public interface AutoPayApi {

    /**
     * The path is a compile-time constant from AutoPayConstants, as annotation values must be, and
     * processId ties the call to the ongoing payment process.
     */
    @FormUrlEncoded
    @POST(AutoPayConstants.CHOOSE_BANK_CARD_API)
    @JsonResponseConverter
    Call<ChooseBankCardResponse> chooseBankCard(@Field("processId") String processId,
                                               @Field("bindId") String bindId);

    /**
     * 获取银行卡列表
     */
    @FormUrlEncoded
    @POST(AutoPayConstants.BANK_CARD_LIST_API)
    @JsonResponseConverter
    Call<BankCardListData> listBankCards(@Field("processId") String processId,
                                        @Field("requestData") String requestData,
                                        @Field("isSupportCvv2") boolean isSupportCvv2);

    /**
     * 验证短信
     */
    @FormUrlEncoded
    @POST("api/risk/check")
    @JsonResponseConverter
    Call<CheckRiskResponse> checkSmsCaptcha(@Field("processId") String processId,
                                           @Field("smsCaptcha") String smsCaptcha);

    /**
     * 提交 cvv2 和有效期
     */
    @FormUrlEncoded
    @POST("api/risk/check")
    @JsonResponseConverter
    Call<CheckRiskResponse> checkRisk(@Field("processId") String processId,
                                     @Field("cvv2") String cvv2,
                                     @Field("validYear") String validYear,
                                     @Field("validMonth") String validMonth);
}
