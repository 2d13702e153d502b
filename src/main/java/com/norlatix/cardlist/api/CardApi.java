/*
 * Declares the Retrofit calls for the card list: a parameterless POST for the fast card list, and
 * a form-encoded POST for one card's services. Both carry JsonResponseConverter.
 */
package com.norlatix.cardlist.api;

import com.norlatix.cardlist.data.BankServiceResult;
import com.norlatix.cardlist.data.CardListResult;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CardApi {

    @JsonResponseConverter
    @POST("api/bankcard/list/fast/v2")
    Call<CardListResult> fetchFastCards();

    /**
     * The four values are sent as the form fields cardType, bankName, tailNo and extra;
     * OperationView fills them from a BankCardInfo.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/bankcard/service")
    Call<BankServiceResult> fetchBankServices(@Field("cardType") int cardType,
                                           @Field("bankName") String bankName,
                                           @Field("tailNo") String tailNo,
                                           @Field("extra") String extra);

}
