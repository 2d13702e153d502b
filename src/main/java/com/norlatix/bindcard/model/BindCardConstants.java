/*
 * Collects the string keys, form field names and API paths of the card-binding module, plus one
 * integer code, on top of whatever WalletApiKeys declares. The paths feed BindCardApi's @POST
 * annotations, and the keys name form fields there and JSON fields read by the response models, so
 * each value must match exactly what is sent or read. As compile-time constants they can appear in
 * annotations and are inlined into the code that uses them.
 */
package com.norlatix.bindcard.model;

import com.norlatix.wallet.api.WalletApiKeys;

public class BindCardConstants extends WalletApiKeys {

    /**
     * queryCardType sends ASYNCHRONOUS_QUERY as a field name, and BindBankCardTask reads the same
     * text as a literal, so changing the value here would not change that parse.
     */
    public static final String ASYNCHRONOUS_QUERY = "asynchronousQuery";
    public static final String IS_VERIFY = "isVerify";
    public static final String CALL_BANK_URL = "callBankUrl";
    public static final String NOTIFY = "notify";
    /**
     * The value is disCountIdList with an inner capital C, and the form field goes out with
     * exactly this spelling.
     */
    public static final String DISCOUNT_ID_LIST = "disCountIdList";
    public static final String URL_TYPE = "urlType";
    public static final String CARD_TYPES = "cardTypes";
    public static final String CARD_INFO = "cardInfo";
    /**
     * Names the JSON object that CardType.parseCardTypes requires; each of its keys becomes one
     * CardType.
     */
    public static final String CARD_TYPE_DESC = "cardTypeDesc";
    public static final String SUPPORT_FACE_VERIFY = "supportFaceVerify";
    public static final String SUPPORT_CREDIT_INSTALLMENT = "supportCreditInstallment";
    public static final String INSTALLMENT_NUM = "installmentNum";
    public static final String SUPPORT_TYPE = "supportType";

    /**
     * These tag values embed suffixes such as _Normal, _OneClick, _BindAPP and _PayAPP in the
     * string itself, so tags that differ only by suffix are distinct values.
     */
    public static final String CHECK_PWD_SUCCESS_NORMAL = "checkPwdSuccess_Normal";
    public static final String BIND_START_NORMAL = "bindStart_Normal";
    public static final String BIND_CARD_SUCCESS_BIND_APP = "bindCardSuccess_BindAPP";
    public static final String BIND_CARD_SUCCESS_PAY_APP = "bindCardSuccess_PayAPP";

    public static final String CHECK_PWD_SUCCESS_ONE_CLICK = "checkPwdSuccess_OneClick";
    public static final String BIND_START_ONE_CLICK = "bindStart_OneClick";
    public static final String BIND_CARD_SUCCESS = "bindCardSuccess";

    public static final String BIND_CARD_SUCCESS_BIND_H5 = "bindCardSuccess_BindH5";
    public static final String BIND_CARD_SUCCESS_PAY_H5 = "bindCardSuccess_PayH5";

    public static final String IDENTITY_VISIBLE = "identityVisible";
    public static final String IDENTITY_EDITABLE = "identityEditable";
    public static final String QUERY_STATUS = "queryStatus";
    public static final String QUERY_STATUS_DESC = "queryStatusDesc";
    public static final String CARD_NUM_INFO = "cardNumInfo";
    public static final String ONE_CLICK_CARD_INFO = "oneClickCardInfo";
    public static final String BIND_KEY = "bindKey";
    /**
     * SIGN2, PASS2 and PARTNER_ID2 hold sign, pass and partnerId; BindCardApi sends them and
     * FaceVerifyResult reads them under these same keys.
     */
    public static final String SIGN2 = "sign";
    public static final int BIND_CARD_ERROR_CODE = 2010033;
    public static final String NEED_SET_PASS = "needSetPass";
    public static final String NEED_VERIFY_FACE = "needVerifyFace";
    public static final String ONE_CLICK_FLAG = "oneClickFlag";
    public static final String ERR_MSG = "errMsg";
    public static final String ONE_CLICK_ID_CARD = "oneClickIdCard";
    public static final String ONE_CLICK_REAL_NAME = "oneClickRealName";
    public static final String ONE_CLICK_MOBILE_NO = "oneClickMobileNo";
    public static final String ONE_CLICK_BANK_CARD_NO = "oneClickBankCardNo";
    public static final String ONE_CLICK_CERT_TYPE = "oneClickCertType";
    public static final String PASS2 = "pass";
    public static final String PARTNER_ID2 = "partnerId";
    public static final String ERR_CODE = "errCode";
    public static final String ERR_DESC = "errDesc";
    /**
     * FaceVerifyResult uses DATA twice: as the outer object key and as a field inside that object.
     */
    public static final String DATA = "data";
    public static final String NEED_VERIFY_PASS = "needVerifyPass";
    public static final String SUPPORT_BANKS = "supportBanks";
    public static final String CERT_TYPE_LIST = "certTypeList";
    public static final String SHORT_BANK_NAME = "shortBankName";
    public static final String BANK_LOGO = "bankLogo";
    public static final String COUPON_DESC = "couponDesc";
    public static final String HELP_URL = "helpUrl";
    public static final String DISABLE_REASON = "disableReason";
    public static final String PAY_AGREEMENT = "payAgreement";
    public static final String PRIVACY_AGREEMENT = "privacyAgreement";
    public static final String SUPPORT_BANK_INFO = "supportBankInfo";
    public static final String SUPPORT_BANKS_TASK_RESULT = "supportBanksTaskResult";
    public static final String RESP_CODE = "respCode";
    public static final String RESP_DESC = "respDesc";
    public static final String PARTNER_BIND_CARD_RESULT = "partnerBindCardResult";
    public static final String REASON = "reason";
    /**
     * BindBankCardTask requires both of these in a failed reply with error code 2020006, else it
     * throws ServerException.
     */
    public static final String CHINA_UNION_PAY_TITLE = "chinaUnionPayTitle";
    public static final String CHINA_UNION_PAY_URL = "chinaUnionPayUrl";

    /**
     * API paths are relative, with no leading slash, so Retrofit resolves them against the base
     * URL's path.
     */
    public static final String API_BANKCARD_PREPARE = "api/bankcard/prepare";
    public static final String API_BANKCARD_BIND = "api/bankcard/bind";
    public static final String API_BANKCARD_SAVE_ID_INFO = "api/bankcard/saveIdInfo";
    public static final String API_BANKCARD_CHECK = "api/bankcard/check";
    public static final String API_BANKCARD_CARDTYPE = "api/bankcard/cardtype";
    public static final String API_USER_REALNAME = "api/user/realname";
    public static final String API_ONE_CLICK_BIND = "api/oneClick/bind";
    public static final String API_ONE_CLICK_BIND_QUERY_SUPPORT_BANKS = "api/oneClick/bind/querySupportBanks";
    public static final String API_ONE_CLICK_BIND_SIGN = "api/oneClick/bind/sign";
    public static final String API_BANKCARD_QUERY = "api/bankcard/query";
    public static final String API_FACE_VERIFY_CALL = "api/identity/faceVerify/call";
    public static final String API_FACE_VERIFY_RESULT_UPLOAD = "api/identity/faceVerify/result/upload";
    public static final String API_BANKCARD_QUERY_CARD_INFO = "api/bankcard/query/card/info";

    /**
     * The private constructor blocks instantiation and outside subclassing.
     */
    private BindCardConstants() {}
}
