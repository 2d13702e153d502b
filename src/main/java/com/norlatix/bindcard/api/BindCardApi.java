/*
 * Declares the Retrofit calls of the card-binding flow: querying and binding cards, checking card
 * numbers and types, saving identity info, one-click binding with its support-bank query, sign
 * step and callback, and face-verify start and result upload. Every method posts a form-encoded
 * body and returns a Call that sends nothing until executed or enqueued. Paths and most field
 * names come from BindCardConstants, and processId is the field most calls share.
 */
package com.norlatix.bindcard.api;

import com.norlatix.bindcard.model.BankCardCheckResult;
import com.norlatix.bindcard.model.BankInfoResult;
import com.norlatix.bindcard.model.BindBankCardTask;
import com.norlatix.bindcard.model.BindCardConstants;
import com.norlatix.bindcard.model.BindCardQueryResult;
import com.norlatix.bindcard.model.CallBankUrlResult;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FaceVerifyResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.model.OneClickBindResult;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.common.http.NorlatixResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BindCardApi {

    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_QUERY)
    Call<BindCardQueryResult> queryBankCard(
            @Field("processId") String processId);

    /**
     * partnerId, data, pass and sign go out under the same keys that FaceVerifyResult reads, so
     * its parsed values line up with these parameters.
     */
    @FormUrlEncoded
    @POST(BindCardConstants.API_FACE_VERIFY_RESULT_UPLOAD)
    Call<NorlatixResponse> uploadFaceVerifyResult(
            @Field("processId") String processId,
            @Field(BindCardConstants.ERR_CODE) int errCode,
            @Field(BindCardConstants.ERR_DESC) String errDesc,
            @Field(BindCardConstants.PARTNER_ID2) String partnerId,
            @Field(BindCardConstants.DATA) String data,
            @Field(BindCardConstants.PASS2) String pass,
            @Field(BindCardConstants.SIGN2) String sign);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_ONE_CLICK_BIND)
    Call<FetchBankCardInfoResult> bindOneClickCard(
            @Field(BindCardConstants.BIND_KEY) String bindKey,
            @Field(BindCardConstants.SIGN2) String sign,
            @Field("miref") String miref);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_ONE_CLICK_BIND_SIGN)
    Call<CallBankUrlResult> signOneClickBind(
            @Field("processId") String processId,
            @Field("certType") String certType,
            @Field("bankId") String bankId,
            @Field("cardType") String cardType,
            @FieldMap() Map<String, Object> params);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_FACE_VERIFY_CALL)
    Call<FaceVerifyResult> callFaceVerify(
            @Field("processId") String processId,
            @Field("certType") String certType,
            @Field("type") String type,
            @FieldMap() Map<String, Object> params);

    /**
     * Primitive booleans and ints are always sent, as true/false and decimal text; Retrofit leaves
     * a null String field such as bankId or couponId out of the form.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_ONE_CLICK_BIND_QUERY_SUPPORT_BANKS)
    Call<QuerySupportBanksResult> querySupportBanks(
            @Field("processId") String processId,
            @Field(BindCardConstants.SUPPORT_TYPE) String supportType,
            @Field("bankId") String bankId,
            @Field(BindCardConstants.SUPPORT_CREDIT_INSTALLMENT) boolean supportCreditInstallment,
            @Field("couponId") String couponId,
            @Field(BindCardConstants.INSTALLMENT_NUM) int installmentNum,
            @Field(BindCardConstants.SUPPORT_FACE_VERIFY) boolean supportFaceVerify);

    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_SAVE_ID_INFO)
    Call<NorlatixResponse> saveIdInfo(
            @Field("processId") String processId,
            @Field("certType") String certType,
            @FieldMap() Map<String, Object> params);

    /**
     * The reply is parsed by BindBankCardTask, which can report that the result must be queried
     * later instead of carrying the bound card.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_BIND)
    Call<BindBankCardTask> bindBankCard(
            @Field("processId") String processId,
            @Field("smsCaptcha") String smsCaptcha,
            @Field("isTermPay") boolean isTermPay,
            @Field("retainActId") String retainActId);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_QUERY_CARD_INFO)
    Call<BankInfoResult> queryCardInfo(@FieldMap() Map<String, Object> params);

    /**
     * couponIds is sent under the key disCountIdList, not under its parameter name.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_CARDTYPE)
    Call<CheckBankCardResult> queryCardType(
            @Field(BindCardConstants.ASYNCHRONOUS_QUERY) boolean asynchronousQuery,
            @Field("processId") String processId,
            @Field(BindCardConstants.DISCOUNT_ID_LIST) String couponIds,
            @FieldMap() Map<String, Object> params);

    /**
     * The reply is parsed by BankCardCheckResult, which throws IdentityNeedHelpStatus when a
     * failed check carries a button entry.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST(BindCardConstants.API_BANKCARD_CHECK)
    Call<BankCardCheckResult> checkBankCard(
            @Field("processId") String processId,
            @Field("certType") String certType,
            @Field("retainActId") String retainActId,
            @FieldMap() Map<String, Object> params);

    /**
     * The path is written inline here rather than taken from BindCardConstants, so changing those
     * constants does not touch it.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/oneClick/bind/callBack")
    Call<OneClickBindResult> oneClickBindCallback(@FieldMap() Map<String, Object> params);
}
