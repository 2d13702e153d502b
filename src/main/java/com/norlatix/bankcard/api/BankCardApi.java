/*
 * Declares the bank-card HTTP calls for Retrofit: each is a form-encoded POST whose parameters go
 * out as the named form fields, and each returns a Call that the caller must enqueue or execute.
 * unbindCard returns the shared NorlatixResponse type, while the two queries carry the
 * JsonResponseConverter annotation and map onto their own result classes.
 */
package com.norlatix.bankcard.api;

import com.norlatix.bankcard.data.BankServicesResult;
import com.norlatix.bankcard.data.BoundBankCardResult;
import com.norlatix.common.http.NorlatixResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BankCardApi {
    @FormUrlEncoded
    @POST("api/bankcard/unbind")
    Call<NorlatixResponse> unbindCard(@retrofit2.http.Field("processId") String processId,
                                  @retrofit2.http.Field("bindId") String bindId);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/bankcard/list/fast")
    Call<BoundBankCardResult> queryFastCardList(@retrofit2.http.Field("cplc") String passportCplc);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/bankcard/service")
    Call<BankServicesResult> queryBankService(@retrofit2.http.Field("cardType") int cardType,
                                             @retrofit2.http.Field("bankName") String bankName,
                                             @retrofit2.http.Field("tailNo") String cardTailNum);
}
