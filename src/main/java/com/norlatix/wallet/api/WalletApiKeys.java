/*
 * Collects the string constants the wallet client uses as lookup keys, relative server API paths,
 * page keys, screen tags and a few absolute document URLs, plus one int default in a nested class.
 * Nothing here is computed: every field is a static final constant with a literal value, so the
 * class holds no state and needs no call order. UserStatusResult reads its fields through
 * IS_PASS_SET, IS_VERIFIED, IS_CARD_BIND, IS_TRANSFER, IS_FINGER_BIND_ID_VALID, IS_ID_VERIFIED and
 * ID_REAL_NAME. Several names share one value, so two constants can address the same key.
 */
package com.norlatix.wallet.api;

import com.norlatix.common.data.BaseConfig;

/**
 * Extends BaseConfig but adds only static fields, so nothing here depends on an instance; callers
 * read the constants through the class name.
 */
public class WalletApiKeys extends BaseConfig {
    /**
     * Nested holder for default values; its single field is kept apart from the string keys of the
     * outer class.
     */
    public static class Defaults {
        /**
         * A compile-time int constant, so the Java compiler copies 256 into each class that reads
         * it; a changed value takes effect there only after those classes are recompiled.
         */
        public static final int FLAGS = 256;
    }
    /**
     * Like every String here, this is a compile-time constant that is inlined into callers, so a
     * changed value needs the callers rebuilt as well.
     */
    public static final String PACKAGE_NAME = "com.norlatix.wallet";
    public static final String COMMON = "common";
    /**
     * API paths in this class are relative, and most begin with api/ without a leading slash; the
     * exceptions are NEW_WALLET_HOME_V0_PATH and PWD_FREE_PAYMENT_OPEN_API.
     */
    public static final String API_MIJIN_TERM_APPLY_PATH = "api/mijin/term/apply";
    /**
     * The fast, debit and findback card list paths differ after api/bankcard, and only the debit
     * path carries a v2 segment.
     */
    public static final String FAST_BANK_CARD_LIST_API = "api/bankcard/list/fast";
    public static final String DEBIT_BANK_CARD_LIST_API = "api/bankcard/v2/list/fast/debit";
    public static final String FINDBACK_BANK_CARD_LIST_API = "api/bankcard/list/findback";
    /**
     * This URL already carries a query string, so any parameter added to it must start with &
     * rather than ?; for example, adding x=1 appends &x=1 after appendTimestamp=true.
     */
    public static final String AUTO_RECHARGE_DOC_URL = "https://static.wallet.example/doc/autoRecharge.html?appendTimestamp=true";
    /**
     * These absolute HTTPS document addresses, unlike the relative API paths, are complete and
     * need no host in front of them.
     */
    public static final String PRIVACY_URL = "https://static.wallet.example/doc/privacy.html";
    public static final String AGREEMENT_CN_URL = "https://static.wallet.example/doc/cn.html";
    public static final String PAY_PASS_SET_API = "api/paypass/set";
    public static final String PAY_PASS_VALIDATE_API = "api/paypass/validate";
    public static final String VERSION_API = "api/version";
    public static final String PROCESS_START_API = "api/process/start";
    /**
     * Plain names like this one, unlike the api/ entries, are lookup keys rather than paths;
     * matching is by exact string, so clientType and clienttype differ.
     */
    public static final String CLIENT_TYPE = "clientType";
    public static final String ONE_CLICK_BIND_CALLBACK_API = "api/oneClick/bind/callBack";
    /**
     * The value is all lowercase with no separators, unlike most of the camelCase keys here, so
     * code that rebuilds keys by case conversion would not reproduce it.
     */
    public static final String VERIFY_BANK_INFO = "verifybankinfo";
    /**
     * The three user endpoints share the api/user prefix and differ in their final segments:
     * account/info, identity/info and balance.
     */
    public static final String USER_ACCOUNT_INFO_API = "api/user/account/info";
    public static final String USER_IDENTITY_INFO_API = "api/user/identity/info";
    public static final String USER_BALANCE_API = "api/user/balance";
    public static final String IMEI = "imei";
    public static final String USER_CONFIG_API = "api/user/config";
    public static final String TRANS_RECORD_TYPE_LIST_API = "api/trans/record/type/list";
    public static final String TRANS_RECORD_V2_LIST_API = "api/trans/record/v2/list";
    /**
     * The v2 record list and detail paths share api/trans/record/v2, while the type list path
     * above has no v2 segment.
     */
    public static final String TRANS_RECORD_V2_DETAIL_API = "api/trans/record/v2/detail";
    public static final String ACCOUNT_HISTORY_API = "api/account/history";
    public static final String IC = "IC";
    public static final String TYPE_TAG = "typeTag";
    public static final String TRADE_ACTIVITY_ENTRY_API = "api/trade/activity/entry";
    public static final String TRADE_QUERY_RETAIN_INFO_API = "api/trade/queryRetainInfo";
    public static final String TERM = "term";
    public static final String REQUEST_DATA = "requestData";
    public static final String RESPONSE_DATA = "responseData";
    public static final String TIME_LABEL = "timeLabel";
    public static final String ARRAY_LABEL = "arrayLabel";
    /**
     * Holds the same value as CERT_TYPE, so both constants address one key; changing the value of
     * either one splits them apart.
     */
    public static final String LIMIT_CERT_TYPE = "certType";
    public static final String PARTNER_ID = "partnerId";
    /**
     * UserStatusResult reads this key with optBoolean, so a response without it leaves mIsTransfer
     * false instead of failing the parse.
     */
    public static final String IS_TRANSFER = "isTransfer";
    public static final String NAME = "name";
    public static final String BANK_CARD = "bankCard";
    public static final String CARD_TYPE = "cardType";
    /**
     * These four names add a B_ prefix that the values do not carry, so each value starts with
     * transCard.
     */
    public static final String B_TRANS_CARD_QUANTITY = "transCardQuantity";
    public static final String B_TRANS_CARD_DEFAULT_CARD_BALANCE = "transCardDefaultCardBalance";
    public static final String B_TRANS_CARD_DEFAULT_CARD_TYPE = "transCardDefaultCardType";
    public static final String B_TRANS_CARD_EXTRA_INFO = "transCardExtraInfo";
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String BIZ_TYPE = "bizType";
    public static final String CAN_USE_RING = "canUseRing";
    public static final String IMAGE_URL = "imageUrl";

    /**
     * Tag values below share the "norlatix." prefix and are matched as whole strings. Renaming one
     * breaks any lookup keyed on the old value.
     */
    public static final String NORLATIX_CREDIT_CARD_BILL_DETAIL_TAG = "norlatix.creditCardBillDetail";
    /**
     * The value keeps an uppercase ID, norlatix.eID, so comparing it against a lower-cased string
     * would fail.
     */
    public static final String NORLATIX_EID_TAG = "norlatix.eID";
    public static final String NORLATIX_ID_NFC_TAG = "norlatix.idNfc";
    public static final String NORLATIX_PARTNER_PREPAY_TAG = "norlatix.partnerPrepay";
    public static final String NORLATIX_AUTHORITY_TAG = "norlatix.authority";
    public static final String NORLATIX_COUNTER_CHOOSE_PAY_METHOD_TAG = "norlatix.counterChoosePayMethod";
    public static final String NORLATIX_MODIFY_PASSWORD_TAG = "norlatix.modifyPassword";
    public static final String NORLATIX_FIND_PASSWORD_TAG = "norlatix.findPassword";
    /**
     * The bind card, bind all card and bind NFC card tags are distinct whole values, and none of
     * them is a prefix of another.
     */
    public static final String NORLATIX_BIND_CARD_TAG = "norlatix.bindCard";
    public static final String NORLATIX_BIND_ALL_CARD_TAG = "norlatix.bindAllCard";
    public static final String NORLATIX_BIND_NFC_CARD_TAG = "norlatix.bindNfcCard";
    public static final String NORLATIX_BALANCE_RECHARGE_TAG = "norlatix.balanceRecharge";
    public static final String NORLATIX_BALANCE_WITHDRAW_TAG = "norlatix.balanceWithdraw";
    /**
     * norlatix.cardList and norlatix.bankCardList differ right after the dot, so they stay
     * separate even under a prefix match.
     */
    public static final String NORLATIX_CARD_LIST_TAG = "norlatix.cardList";
    public static final String NORLATIX_BANK_CARD_LIST_TAG = "norlatix.bankCardList";
    public static final String NORLATIX_SETTING_TAG = "norlatix.setting";
    public static final String NORLATIX_PROFILE_TAG = "norlatix.profile";
    public static final String NORLATIX_ALL_SERVICE_TAG = "norlatix.allService";
    public static final String NORLATIX_SEND_RED_PACKAGE_TAG = "norlatix.sendRedPackage";
    public static final String NORLATIX_FACE_LIVE_TAG = "norlatix.faceLive";
    /**
     * This value is a leading substring of the counterChoosePayMethod, counterResult and
     * counterWraper tags, so a startsWith test on norlatix.counter would also accept those three.
     */
    public static final String NORLATIX_COUNTER_TAG = "norlatix.counter";
    public static final String NORLATIX_TRADE_RECORD_TAG = "norlatix.tradeRecord";
    public static final String NORLATIX_USER_BALANCE_TAG = "norlatix.userBalance";
    /**
     * The NFC card list and NFC traffic card tags share norlatix.nfc, but neither value contains
     * the other.
     */
    public static final String NORLATIX_NFC_CARD_LIST_TAG = "norlatix.nfcCardList";
    public static final String NORLATIX_NFC_TRAFFIC_CARD_TAG = "norlatix.nfcTrafficCard";
    public static final String NORLATIX_CARD_DETAIL_TAG = "norlatix.cardDetail";
    public static final String NORLATIX_COUNTER_RESULT_TAG = "norlatix.counterResult";
    public static final String NORLATIX_FEEDBACK_TAG = "norlatix.feedback";
    public static final String NORLATIX_BARCODE_TAG = "norlatix.barcode";
    public static final String NORLATIX_CODE_PAY_TAG = "norlatix.codePay";
    public static final String NORLATIX_CARD_EMULATOR_TAG = "norlatix.cardEmulator";
    public static final String NORLATIX_COUNTER_WRAPER_TAG = "norlatix.counterWraper";

    /**
     * A relative resource path under res/doc/eula: it is neither a server API path nor an absolute
     * URL.
     */
    public static final String BANK_LIST_DOC_PATH = "res/doc/eula/banklist.html";
    /**
     * These three card keys use snake_case values, unlike the camelCase keys around them, and are
     * compared exactly as written.
     */
    public static final String TRAFFIC_CARD_KEY = "traffic_card";
    public static final String MIFARE_CARD_KEY = "mifare_card";
    public static final String BANK_CARD_KEY = "bank_card";
    public static final String ID_CARD = "idCard";
    public static final String IS_QR = "isQr";
    public static final String BANK_TYPE = "bankType";
    public static final String SKIP_SUCCESS = "skipSuccess";
    public static final String AMOUNT = "amount";
    public static final String SIGN = "sign";
    public static final String FORGET_TYPE = "forgetType";
    public static final String PASS = "pass";
    public static final String PASSWORD = "password";
    /**
     * A bare host name with no scheme or path; the scheme lives in SCHEME_HTTPS and a path in
     * HOME_CARD_PATH, so none of these alone forms a full URL.
     */
    public static final String HOST_NAME = "app.wallet.example";
    /**
     * Everything after the # in this path is a URL fragment, which under the URL standard stays on
     * the client and is not sent to the host.
     */
    public static final String HOME_CARD_PATH = "/home/card#/";
    public static final String CARD_NO = "cardNo";
    public static final String PHONE_NUMBERS = "phoneNumbers";
    public static final String PHONE_NUMBER_WITH_MASK = "phoneNumberWithMask";
    public static final String PHONES = "phones";
    public static final String HISTORY_BALANCE = "historyBalance";
    public static final String IS_SUPPORT_BIND_CARD_IN_WITHDRAW = "isSupportBindCardInWithdraw";
    public static final String ENCRYPTED = "encrypted";
    public static final String LOCAL_ENTRY = "localEntry";

    /**
     * Page key values are upper snake case and equal the constant name without its _KEY suffix;
     * for example, SETTING_PAGE_KEY holds SETTING_PAGE.
     */
    public static final String PAY_PASS_PAGE_KEY = "PAY_PASS_PAGE";
    public static final String BIND_CARD_PAGE_KEY = "BIND_CARD_PAGE";
    public static final String PAY_BIND_CARD_PAGE_KEY = "PAY_BIND_CARD_PAGE";
    public static final String PAY_RESULT_PAGE_KEY = "PAY_RESULT_PAGE";
    public static final String CREDIT_INSTALL_PAY_PASS_PAGE_KEY = "CREDIT_INSTALL_PAY_PASS_PAGE";
    public static final String SETTING_PAGE_KEY = "SETTING_PAGE";
    public static final String LIMIT_CARD_TYPE = "limitCardType";
    public static final String SUPPORT_BANK_URL = "supportBankUrl";
    public static final String FIND_PAYPASS_BY_BIND = "findPaypassByBind";

    /**
     * Both wallet paths sit under api/wallet; the home path carries V2 as a suffix of its last
     * segment rather than as a separate v2 segment.
     */
    public static final String REFRESH_HEADER_API = "api/wallet/refreshHeader";
    public static final String NEW_WALLET_HOME_V2_API = "api/wallet/newWalletHomeV2";

    public static final String USER_STATUS = "userStatus";
    public static final String IS_BIND_CARD = "isBindCard";
    public static final String IS_INSURED = "isInsured";
    /**
     * UserStatusResult reads this key with getBoolean, the one required read there: if the key is
     * missing or is not a boolean, the whole parse fails with a ServerException.
     */
    public static final String IS_PASS_SET = "isPassSet";
    /**
     * Read with optBoolean by UserStatusResult, so an absent isVerified or isCardBind leaves the
     * matching field false.
     */
    public static final String IS_VERIFIED = "isVerified";
    public static final String IS_CARD_BIND = "isCardBind";
    public static final String VALIDATE_TYPE = "validateType";

    public static final String CARD_ART = "cardArt";
    public static final String MONEY_FLOW = "moneyFlow";

    public static final String ITEM_VALUE = "itemValue";
    public static final String TYPE = "type";
    public static final String LOGO_URL = "logoUrl";
    public static final String BUTTON_TEXT = "buttonText";
    public static final String NEED_FINISH_ON_STOP = "needFinishOnStop";
    public static final String CANCELABLE = "cancelable";
    public static final String POSITIVE_BTN_TEXT = "positiveBtnText";
    public static final String POSITIVE_BTN_ACTION = "positiveBtnAction";
    public static final String NEGATIVE_BTN_TEXT = "negativeBtnText";
    public static final String NEGATIVE_BTN_ACTION = "negativeBtnAction";

    public static final String ACTION_TYPE = "actionType";
    public static final String GUIDE_OPEN = "guideOpen";

    public static final String ENTRANCE = "entrance";

    public static final String TRANSFER_USER_LIST_API = "api/transfer/user/list";
    public static final String GRAVITY = "gravity";

    public static final String RECOMMEND_TYPE = "recommendType";
    public static final String RECOMMEND_TYPE_DESC = "recommendTypeDesc";
    public static final String ITEM_DESC = "itemDesc";
    public static final String USER_BALANCE = "userBalance";
    public static final String MY_BALANCE = "myBalance";

    public static final String DETAIL_INFO = "detailInfo";
    public static final String TRANSFER_AMOUNT = "transferAmount";
    public static final String COMMON_DATA = "commonData";
    public static final String TRANSFER_STATUS_DESC = "transferStatusDesc";

    /**
     * The value key_intent_flags is snake_case with a key_ prefix, a pattern that no other value
     * in this class uses.
     */
    public static final String INTENT_FLAGS_KEY = "key_intent_flags";
    public static final String TRANSFER_NOTICE = "transferNotice";

    public static final String PICTURE_ENTRY = "pictureEntry";
    public static final String SCENARIO_DESC = "scenarioDesc";
    public static final String BENEFIT_USER_ID = "benefitUserId";
    public static final String HAS_TRANSFER = "hasTransfer";
    public static final String TRANSFER_XIAOMI_ID = "transferXiaomiId";

    public static final String SELECTED_PAY_TYPE = "selectedPayType";
    public static final String MAJOR_NAME = "majorName";
    public static final String IS_NFC_CARD = "isNfcCard";
    public static final String BANK_ID = "bankId";
    public static final String COMBINATION_COUPON_LIST = "combinationCouponList";

    public static final String PROMPT_INFO = "promptInfo";

    public static final String PAY_SUCCESS_RESULT = "paySucessResult";
    public static final String PAY_SUCCESS_SUMMARY = "paySuccessSummary";
    public static final String CPLC = "cplc";
    /**
     * Another snake_case value: entry_account_level and tsm_button_and_gesture_shortcuts must be
     * matched with their underscores as written.
     */
    public static final String ENTRY_ACCOUNT_LEVEL = "entry_account_level";
    public static final String TSM_BUTTON_AND_GESTURE_SHORTCUTS_KEY = "tsm_button_and_gesture_shortcuts";

    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_URL = "extraUrl";

    public static final String JOINT_RELEVANCE = "jointRelevance";
    public static final String BIND_ID = "bindId";
    public static final String GUIDE_PAY_TYPE = "guidePayType";
    public static final String MOBILE_NO = "mobileNo";
    public static final String PAY_TYPES = "payTypes";
    public static final String TRANS_TYPE_LIST = "transTypeList";
 
    public static final String TERM_PAY_BY_JR = "termPayByJr";
    public static final String TERM_ENTRY = "termEntry";
    public static final String SCRATCH_ENTRY = "scratchEntry";
    public static final String FORCE_SELECT_COUPON = "forceSelectCoupon";
    public static final String TERM_TYPES = "termTypes";
    public static final String STATUS = "status";
    public static final String COUPON_TITLE = "couponTitle";
    public static final String IS_SECOND_CHECK = "isSecondCheck";
    public static final String TERM_INFO = "termInfo";
    public static final String CONTENT = "content";
    public static final String NEED_VALID_PERIOD = "needValidPeriod";
 
    public static final String BUTTON_ENTRY = "buttonEntry";
    public static final String BANK_CARD_LIMIT = "bankCardLimit";

    public static final String CHOOSE_PAY_TYPE_TITLE = "choosePayTypeTitle";
 
    /**
     * Holds couponList, the same value as COUPON_LIST, so reads through either name hit one key.
     */
    public static final String PROCESS_COUPON_LIST = "couponList";
    public static final String IS_NFC_BANK_SERVICE_AVAILABLE = "isNfcBankServiceAvailable";

    public static final String PRE_SWITCH = "preSwitch";

    /**
     * The qrpay and create trade paths carry a v4 segment, while the pay and pay/query paths do
     * not.
     */
    public static final String API_TRADE_QRPAY_V4 = "api/v4/trade/qrpay";
    public static final String API_TRADE_CREATE_V4 = "api/v4/trade/create";
    /**
     * api/trade/pay is a leading part of api/trade/pay/query, so a prefix test on the pay path
     * also matches the query path.
     */
    public static final String API_TRADE_PAY = "api/trade/pay";
    public static final String API_TRADE_PAY_QUERY = "api/trade/pay/query";
    /**
     * The SMS captcha send path sits under api/captcha rather than api/trade, although it is
     * listed beside the trade paths.
     */
    public static final String API_CAPTCHA_SMS_SEND = "api/captcha/sms/send";

    public static final String PRODUCT_NAME = "productName";
    public static final String TRANS_TYPE_DESC = "transTypeDesc";
    public static final String RESULT_DURATION = "resultDuration";
    public static final String IS_CHARGE_VALID = "isChargeValid";
    public static final String CHARGE_AMOUNT = "chargeAmount";
    public static final String MIJIN_TIPS = "mijinTips";
    public static final String PASS_ERR_TITLE = "passErrTitle";
    public static final String PASS_ERR_DESC = "passErrDesc";

    /**
     * The selected pay type id and position keys differ only in their Id and Pos suffixes.
     */
    public static final String SELECTED_PAY_TYPE_ID = "selectedPayTypeId";
    public static final String SELECTED_PAY_TYPE_POS = "selectedPayTypePos";

    public static final String ARRIVAL_TIME = "arrivalTime";

    public static final String USER_INPUT = "userInput";
    public static final String INSTALLMENT_TITLE = "installmentTitle";
    public static final String INSTALLMENT_DESC = "installmentDesc";
    public static final String INSTALLMENT_TERM = "installmentTerm";
    public static final String INSTALLMENT_PAY_TYPE = "installmentPayType";
    public static final String ENTRY_TYPE = "entryType";
 
    public static final String VALID_METHODS = "validMethods";
 
    public static final String TITLE_DESC = "titleDesc";
    public static final String NEED_PAY_PASS = "needPayPass";
    public static final String IS_SUPPORT_UNSET_TRANSFER = "isSupportUnSetTransfer";

    public static final String PAY_THROTTLING_ERROR_DESC = "payThrottingErrorDesc";
    public static final String PAY_THROTTLING_ERROR_CODE = "payThrottingErrorCode";
    public static final String PAY_THROTTLING_RESULT = "payThrottingResult";

    public static final String ORDER_ID = "orderId";
    public static final String TRANSFER_ID = "transferId";
    /**
     * UserStatusResult reads this key with optString, so an absent idRealName gives an empty
     * string rather than null in mIdRealName.
     */
    public static final String ID_REAL_NAME = "idRealName";
    public static final String NFC_CARD_NUMBER = "nfcCardNumber";
    public static final String SKIP_INTRO_PAGE = "skipIntroPage";
    	
    /**
     * Unlike the api/ entries, this path begins with home/ and names a V0 home, while
     * NEW_WALLET_HOME_V2_API sits under api/wallet.
     */
    public static final String NEW_WALLET_HOME_V0_PATH= "home/wallet/newWalletHomeV0";
    
    public static final String CALLBACK_URL = "callbackUrl";
    public static final String LATEST_TRANSFER_TIME = "latestTransferTime";
    public static final String TRANSFER_STATUS = "transferStatus";
    public static final String VC_STATUS = "vcStatus";
    public static final String TRANSFER_USER_NAME = "transferUserName";
    public static final String TRANSFER_USER_ID = "transferUserId";
    public static final String TRANSFER_PHONE_NUMBER = "transferPhoneNumber";

    /**
     * Despite the name, the value is the generic string key, not transferId; TRANSFER_ID holds
     * transferId, so the two constants address different keys.
     */
    public static final String TRANSFER_ID_KEY = "key";
    public static final String CAN_REVOKE = "canRevoke";

    public static final String TRADE_ID = "tradeId";
    public static final String SMS_CAPTCHA = "smsCaptcha";

    public static final String RING_ID = "ringId";
    public static final String RING_BIND_ID = "ringBindId";
    public static final String TIME_DETAIL_INFO = "timeDetailInfo";
    public static final String TRADE_STATUS_DESC = "tradeStatusDesc";

    public static final String SELF_PHOTO_URL = "selfPhotoUrl";
    public static final String PHOTO_URL = "photoUrl";

    /**
     * Pay pass, ring pay pass and finger pay pass are three separate keys, each holding its own
     * camelCase value.
     */
    public static final String PAY_PASS = "payPass";

    public static final String RING_PAY_PASS = "ringPayPass";

    public static final String FINGER_PAY_PASS = "fingerPayPass";

    /**
     * VALID_DATE is one key, while VALID_YEAR and VALID_MONTH further down are two more separate
     * keys.
     */
    public static final String VALID_DATE = "validDate";

    public static final String RING_RESULT = "ringResult";

    public static final String FINGERPRINT = "fingerprint";

    public static final String TOTAL_DESC = "totalDesc";
    public static final String EACH_FEE_DESC = "eachFeeDesc";
    public static final String TOTAL = "total";

    public static final String FEE = "fee";
    public static final String TOTAL_FEE = "totalFee";
    public static final String EACH = "each";

    public static final String HOME_PAGE = "homePage";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String LIST_ITEM_ENTRY = "listItemEntry";
    public static final String QR_PAY_URL = "qrPayUrl";
    public static final String AGREEMENT = "agreement";
    public static final String RETAIN_ACT_ID = "retainActId";
    /**
     * Another absolute HTTPS address, on a different host from the static document URLs near the
     * top.
     */
    public static final String FACE_INFO_DECLARE_URL = "https://files.wallet.example/card/agreement/face-info-pro-declare.html";

    public static final String AID = "aid";
 
    public static final String CHARGE_ID = "chargeId";
	public static final String IS_ONE_CLICK_BIND = "isOneClickBind";
	public static final String HAS_TRANSFER_SUCCESS_RECORD = "hasTransferSuccessRecord";
	public static final String RECHARGE_ONCE_LIMIT = "rechargeOnceLimit";
    public static final String RECHARGE_LIMIT_HINT = "rechargeLimitHint";
    public static final String WITHDRAW_ONCE_LIMIT = "withdrawOnceLimit";
    public static final String WITHDRAW_PERIOD = "withdrawPeriod";
    public static final String WITHDRAW_LIMIT_HINT = "withdrawLimitHint";
    public static final String HAS_CHECKED_DOUBLE_PRESS_POWER = "hasCheckedDoublePressPower";
    public static final String IS_LAST_USE = "isLastUse";
    public static final String USER_NAME = "userName";
    public static final String IS_FINGER_PAY = "isFingerPay";
    public static final String CONTENT_DESC = "contentDesc";

    /**
     * The forget verify and forget never paths share api/paypass/forget and differ only in their
     * last segment.
     */
    public static final String PAY_PASS_FORGET_VERIFY_API = "api/paypass/forget/verify";
    public static final String PAY_PASS_FORGET_NEVER_API = "api/paypass/forget/never";
    /**
     * This value begins with a slash, unlike the api/ paths around it, so a prefix test against
     * api/ does not match it.
     */
    public static final String PWD_FREE_PAYMENT_OPEN_API = "/api/pwdFreePayment/open";

    /**
     * The four transfer paths share the api/transfer prefix, and each adds one final segment.
     */
    public static final String TRANSFER_CREATE_API = "api/transfer/create";
    public static final String TRANSFER_REVOKE_API = "api/transfer/revoke";
    public static final String TRANSFER_PAY_API = "api/transfer/pay";
    public static final String TRANSFER_QUERY_API = "api/transfer/query";
    
    /**
     * The three handring paths share api/handring and each adds one segment, so none of them is a
     * prefix of another.
     */
    public static final String HANDRING_BIND_API = "api/handring/bind";
    public static final String HANDRING_UNBIND_API = "api/handring/unbind";
    public static final String HANDRING_VALIDATE_API = "api/handring/validate";

    public static final String AVATAR_URL = "avatarUrl";
    /**
     * Holds couponId, the same value as TRADE_COUPON_ID, so both constants read and write one key.
     */
    public static final String COUPON_ID = "couponId";
 
    public static final String DOT = "dot";
    public static final String IS_AVAILABLE = "isAvailable";
 
    public static final String CERT_TYPE_LIST = "certTypeList";
    /**
     * Same value as LIMIT_CERT_TYPE; CERT_TYPE_LIST above holds the distinct value certTypeList.
     */
    public static final String CERT_TYPE = "certType";
    /**
     * The withdraw create and withdraw pay paths share api/withdraw and differ in their last
     * segment.
     */
    public static final String WITHDRAW_CREATE_API = "api/withdraw/create";
    public static final String WITHDRAW_PAY_API = "api/withdraw/pay";

    public static final String PAY_TIP = "payTip";
    /**
     * api/charge/pay, held by CHARGE_PAY_API below, is a leading part of this path, so a prefix
     * test on the pay path also matches this one.
     */
    public static final String CHARGE_PAY_QUERY_API = "api/charge/pay/query";
    public static final String WITHDRAW_ID = "withdrawId";

    public static final String CHARGE_CREATE_API = "api/charge/create";

    public static final String CHARGE_PAY_API = "api/charge/pay";
    public static final String CARD_NUMBER = "cardNumber";
    /**
     * Year and month are two separate keys here, apart from the single VALID_DATE key.
     */
    public static final String VALID_YEAR = "validYear";
    public static final String VALID_MONTH = "validMonth";
    public static final String CVV2 = "cvv2";
    public static final String NEED_CVV2 = "needCvv2";

    /**
     * Pay type, its flag, its title and PAY_TYPE_ID are four distinct keys, and all of them begin
     * with payType.
     */
    public static final String PAY_TYPE = "payType";
    public static final String PAY_TYPE_FLAG = "payTypeFlag";
    public static final String PAY_TYPE_TITLE = "payTypeTitle";
    public static final String CARD_TYPE_NAME = "cardTypeName";
    public static final String BANKCARD_NUM = "bankcardNum";
    public static final String NEED_VERIFY_ID_CARD = "needVerifyIDCard";

    public static final String BALANCE_URL = "balanceUrl";
    public static final String BANK_CARD_LIST_URL = "bankCardListUrl";

    public static final String CHARGE_STATUS = "chargeStatus";
 
    public static final String CHARGE_STATUS_DESC = "chargeStatusDesc";

    public static final String INSTALLMENT_BIND_CARD_RESULT = "installmentBindCardResult";

    public static final String ORDER_DESC = "orderDesc";
    public static final String HEIGHT_COUNT = "heightCount";
    public static final String WIDTH_COUNT = "widthCount";
    public static final String CONTENT_HINT = "contentHint";
    public static final String CONTENT_HINT_URL = "contentHintUrl";
    public static final String ORDER_DETAIL_INFO = "orderDetailInfo";

    public static final String CARD_SCHEME="cardScheme";
    public static final String AUTH_URL="authUrl";
    public static final String CARD_SCHEME_LOGO="cardSchemeLogo";

    /**
     * A snake_case value, unlike the camelCase keys next to it.
     */
    public static final String BUSINESS_ERR_CODE = "business_err_code";
    /**
     * Same value as COUPON_ID, so reads through either name address one couponId key.
     */
    public static final String TRADE_COUPON_ID = "couponId";
    public static final String TRADE_STATUS = "tradeStatus";
    public static final String TRADE_TYPE = "tradeType";
    public static final String PREPAY_AMOUNT = "prepayAmount";
    public static final String RING = "ring";
    public static final String FINGER_BIND_ID = "fingerBindId";
    public static final String FINGER_ID = "fingerId";
    /**
     * Both keys are read by UserStatusResult with optBoolean, so a response that omits them leaves
     * mIsFingerBindIdValid and mIsIdVerified false.
     */
    public static final String IS_FINGER_BIND_ID_VALID = "isFingerBindIdValid";
    public static final String IS_ID_VERIFIED = "isIdVerified";
    public static final String FONT_COLOR = "fontColor";
    public static final String CAN_USE_FINGER = "canUseFinger";
    public static final String IS_RING_BIND_ID_VALID = "isRingBindIdValid";
    public static final String RING_ADDRESS = "ringAddress";

    public static final String BENEFIT_INFO = "benefitInfo";
    public static final String DISCOUNT_INFO = "discountInfo";
    public static final String TRADE_TITLE_INFO = "tradeTitleInfo";
    /**
     * Uppercase direction values: OUT here and IN further down are compared as exact strings, so
     * out or In would not match.
     */
    public static final String DIRECTION_OUT = "OUT";
    public static final String TRADE_TAB_ITEM_TYPE = "tradeTabItemType";
    public static final String TRADE_TAB_ITEM_DES = "tradeTabItemDes";
    public static final String IS_VALID = "isValid";
	public static final String ALL_CARD_NUMBER = "allCardNumber";
    /**
     * Holds order, the same value as KEY_ORDER, so the two names address one key.
     */
    public static final String ORDER = "order";
    public static final String TAIL_NO = "tailNo";
    public static final String LIST_TYPE = "listType";

    public static final String RECENT_TRANSFER_USERS = "recentTransferUsers";
    public static final String IS_SETTED = "isSetted";
    public static final String IS_WITHDRAW_VALID = "isWithdrawValid";
    public static final String IS_TRANSFER_VALID = "isTransferValid";

    public static final String IS_FAST_CARD = "isFastCard";
    public static final String GRID_COLUMN = "gridColumn";
    public static final String PRICE = "price";
    public static final String CAN_BIND_CARD = "canBindCard";
    public static final String SUPPORT_NFC_PAY = "supportNfcPay";
    public static final String GRID_DATA = "gridData";
    public static final String SELECTED_TERM_POS = "selectedTermPos";
    public static final String CHOOSE_COUPON_ID = "chooseCouponId";
    public static final String VIRTUAL_CARD_NUMBER = "virtualCardNumber";
    public static final String SERVICE_DATA = "serviceData";
    public static final String TRANSFER_USER_LIST = "transferUserList";
    public static final String PAY_PROMPT_INFO = "payPromptInfo";
    public static final String IS_TERM_PAY = "isTermPay";
    /**
     * The bank card unbind path sits under api/bankcard, like the card list paths near the top.
     */
    public static final String BANK_CARD_UNBIND_API = "api/bankcard/unbind";
    public static final String PAY_PASS_METHOD = "payPassMethod";
    public static final String PAY_TYPE_LIST = "payTypeList";
    public static final String IS_NFC_BIND = "isNfcBind";
    public static final String TRANS_TYPE_ID = "transTypeId";
    public static final String PAY_TYPE_ID = "payTypeId";
    public static final String EACH_DESC = "eachDesc";
    public static final String ACCOUNT_COOKIE_CONFIG_LIST = "accountCookieConfigList";
    public static final String ADD_DEBIT_CARD_PROMPT = "addDebitCardPrompt";
    public static final String CORNER_TIPS = "cornerTips";
    public static final String TRADE_TIME = "tradeTime";
    public static final String TRADE_AMOUNT = "tradeAmount";
    public static final String CLIENT_RANDOM = "clientRandom";
    public static final String PASS_CAN_INPUT = "passCanInput";
    public static final String PREPAY_TITLE = "prepayTitle";
    public static final String DISCOUNT_PRICE = "discountPrice";
    public static final String TRADE_TYPE_TAG = "tradeTypeTag";
    public static final String ACTUAL_PAY_AMOUNT = "actualPayAmount";
    public static final String ACTIVITY_RESULT = "activityResult";
    public static final String TRADE_TYPE_DESC = "tradeTypeDesc";
    /**
     * The bare scheme name, with no colon or slashes, so it compares equal to a URI's scheme part
     * rather than to a URL prefix.
     */
    public static final String SCHEME_HTTPS = "https";
    public static final String XIAOMI_ID = "xiaomiId";
    public static final String BANK_LOGO_WITH_NAME = "bankLogoWithName";
    public static final String TEXT_LINK_ENTRY = "textLinkEntry";
    public static final String BANK_NAME = "bankName";
    public static final String BANK_LOGO = "bankLogo";
    public static final String PROTOCOL_TITLE = "protocolTitle";
    public static final String PROTOCOL_URL = "protocolUrl";
    public static final String RISK_CHECK_API = "api/risk/check";
    public static final String TRADE_LIST = "tradeList";
    public static final String DIRECTION_IN = "IN";
    /**
     * The phone variant below extends this path, so a startsWith check on
     * api/v2/transfer/user/verify also accepts api/v2/transfer/user/verify/phone.
     */
    public static final String TRANSFER_USER_VERIFY_API = "api/v2/transfer/user/verify";
    public static final String CREATE_TIME = "createTime";
    public static final String TRANSFER_USER_VERIFY_PHONE_API = "api/v2/transfer/user/verify/phone";
    public static final String FORCE_COUPON = "forceCoupon";
    public static final String EXTRA_INFO = "extraInfo";
    public static final String SUPPORT_COUPON_LIST = "supportCouponList";
    public static final String TRADE_DIRECTION = "tradeDirection";
    public static final String REAL_NAME = "realName";
    public static final String SIMPLE_NAME = "simpleName";
    public static final String WITHDRAW_AMOUNT = "withdrawAmount";
    public static final String FAQ_URL = "faqUrl";
    /**
     * Shares its value with ORDER; changing one without the other would split a single key into
     * two.
     */
    public static final String KEY_ORDER = "order";
    public static final String COUPON_VALUE = "couponValue";
    /**
     * The all-lowercase value bindring, unlike most of the camelCase keys, must be matched exactly
     * as written.
     */
    public static final String BIND_RING = "bindring";
    /**
     * Same couponList value as PROCESS_COUPON_LIST.
     */
    public static final String COUPON_LIST = "couponList";
    public static final String COUPON_TYPE = "couponType";
    public static final String BALANCE = "balance";
    public static final String OP_STATUS = "opStatus";
    public static final String BIND_CARD_DISCOUNT_LIST = "bindCardDiscountList";
    /**
     * walletConfigUpdate, like the other keys, is matched as an exact case-sensitive string.
     */
    public static final String WALLET_CONFIG_UPDATE = "walletConfigUpdate";
}
