package com.norlatix.codepay.api;

import com.norlatix.codepay.model.CreatePayResult;
import com.norlatix.codepay.model.PayErrorResult;
import com.norlatix.codepay.model.PaymentContext;
import com.norlatix.codepay.model.TradeStatusResult;
import com.norlatix.common.http.NorlatixResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the code-pay flow; every call is a form-encoded POST, so each parameter
 * is sent as a form field under the name in its Field annotation. The pay and result answers keep
 * their text as their message, where CodePayRequester reads errcode and errDesc.
 */
public interface PayApi {
    @POST("api/captcha/sms/send")
    @FormUrlEncoded
    Call<NorlatixResponse> sendSmsCaptcha(@Field("processId") String processId);

    /**
     * Same endpoint as doPayWithAuth; this variant sends only the process id and the SMS captcha.
     */
    @POST("api/codePay/code/doPay")
    @JsonResponseConverter
    @FormUrlEncoded
    Call<PayErrorResult> doPay(@Field("processId") String processId,
                        @Field("smsCaptcha") String smsCaptcha);

    /**
     * The encrypted flag travels with payPass, so the password's form must match what the flag
     * says.
     */
    @POST("api/codePay/code/doPay")
    @JsonResponseConverter
    @FormUrlEncoded
    Call<PayErrorResult> doPayWithAuth(@Field("processId") String processId,
                                    @Field("authCode") String authCode,
                                    @Field("payTypeId") int payTypeId,
                                    @Field("tradeId") String tradeId,
                                    @Field("validateType") int validateType,
                                    @Field("payPass") String payPass,
                                    @Field("encrypted") boolean encrypted);

    /**
     * The sessionId parameter is sent under the field name codePayUuid, not sessionId.
     */
    @POST("api/payment/code/context/query")
    @FormUrlEncoded
    Call<PaymentContext> queryPaymentContext(@Field("authCode") String authCode,
                                          @Field("oaid") String oaid,
                                          @Field("codePayUuid") String sessionId);

    @POST("api/codePay/code/query/result")
    @JsonResponseConverter
    @FormUrlEncoded
    Call<TradeStatusResult> queryPayResult(@Field("tradeId") String tradeId);

    /**
     * As in queryPaymentContext, sessionId goes out as codePayUuid.
     */
    @POST("api/payment/code/v3/create")
    @FormUrlEncoded
    Call<CreatePayResult> createCodePay(@Field("oaid") String oaid,
                                     @Field("codePayUuid") String sessionId);
}
