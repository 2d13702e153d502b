/*
 * Retrofit declarations of four form-encoded POST calls for the transfer flow: resolving a payee
 * from free user input, creating a transfer, listing recent payees, and resolving payees from
 * phone numbers. The processId field is sent by verify, create and phone lookup. Three calls carry
 * @JsonResponseConverter and have their bodies parsed by the response classes' doParse methods.
 * createTransfer lacks that annotation.
 */
package com.norlatix.transfer.api;

import com.norlatix.transfer.model.TransferCreateResult;
import com.norlatix.transfer.model.TransferRecentUserList;
import com.norlatix.transfer.model.PhoneUserInfo;
import com.norlatix.transfer.model.TransferVerifyUser;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TransferApi {
    /**
     * 查询用户
     */
    @FormUrlEncoded
    @POST("api/v2/transfer/user/verify")
    @JsonResponseConverter
    Call<TransferVerifyUser> verifyUser(@Field("processId") String processId,
                                        @Field("userInput") String userInput,
                                        @Field("isSupportUnSetTransfer") boolean isSupportUnSetTransfer);

    /**
     * The amount goes out as a long and the arrival time as an int, exactly as the caller passes
     * them, with no conversion here.
     */
    @FormUrlEncoded
    @POST("api/transfer/create")
    Call<TransferCreateResult> createTransfer(@Field("processId") String processId,
                                              @Field("benefitUserId") String benefitUserId,
                                              @Field("transferAmount") long transferAmount,
                                              @Field("isSupportUnSetTransfer") boolean isSupportUnSetTransfer,
                                              @Field("arrivalTime") int arrivalTime,
                                              @Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/transfer/user/list")
    @JsonResponseConverter
    Call<TransferRecentUserList> queryRecentUsers(@Field("supportDialogInfo") boolean supportDialogInfo);


    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/v2/transfer/user/verify/phone")
    Call<PhoneUserInfo> queryUserByPhone(@Field("processId") String processId,
                                         @Field("phones") String phones);
}
