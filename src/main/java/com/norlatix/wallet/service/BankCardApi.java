/*
 * Declares as a Retrofit interface the bank-card endpoints for the forgotten-password check, card
 * unbinding, SMS captcha sending and listing cards for password recovery; each method returns a
 * Call that the caller must execute.
 */
package com.norlatix.wallet.service;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.api.FindPasswordBankCardTask;
import com.norlatix.wallet.api.TailNumCheckTask;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BankCardApi {

    /**
     * Sends card number, holder name, ID number, card security fields and phone number in one form
     * for the forgotten-password check tied to the process and bind id.
     */
    @FormUrlEncoded
    @POST("api/paypass/forget/verify")
    @JsonResponseConverter
    Call<TailNumCheckTask> verifyForgetPaypass(
            @Field("processId") String processId,
            @Field("bindId") String bindId,
            @Field("cardNo") String cardNo,
            @Field("realName") String realName,
            @Field("idCard") String idCard,
            @Field("cvv2") String cvv2,
            @Field("validMonth") String validMonth,
            @Field("validYear") String validYear,
            @Field("mobileNo") String mobileNo);

    @FormUrlEncoded
    @POST("api/bankcard/unbind")
    Call<NorlatixResponse> unbindBankCard(
            @Field("processId") String processId,
            @Field("bindId") String bindId);

    @FormUrlEncoded
    @POST("api/captcha/sms/send")
    Call<NorlatixResponse> sendSmsCaptcha(
            @Field("processId") String processId
    );

    @POST("api/bankcard/list/findback")
    @JsonResponseConverter
    Call<FindPasswordBankCardTask> listFindbackCards();

}
