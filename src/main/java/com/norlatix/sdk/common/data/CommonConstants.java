/*
 * Collects the string keys and integer codes that SDK components share, so that code writing and
 * code reading bundles, fragment results and analytics maps use the same names. The keys are plain
 * string literals, and the nested Mgc interface groups numeric result codes into inclusive bands
 * by kind: system, user and throttling. A parallel set of business bands starts at a hundred times
 * the plain starts. Nothing here has behaviour, and SDK_VERSION is the only field that is not
 * final: it starts empty and holds whatever is assigned to it at run time.
 */
package com.norlatix.sdk.common.data;

/**
 * 通用的常量定义
 * 注：原则上只有sdk通用的才会定义在这里
 */
public class CommonConstants {
    /**
     * Keys for a result payload, its numeric code and a text description. They are kept distinct
     * so that all three can sit in the same map or bundle without overwriting each other.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_ERR_CODE = "errcode";
    public static final String KEY_ERR_DESC = "errDesc";

    /**
     * Only the key strings are fixed here; the types of the values stored under them are not.
     */
    public static final String KEY_JUMP_BACK_RESULT = "jumpBackResult";
    public static final String KEY_JUMP_BACK_CONTINUE = "jumpBackContinue";

    public static final String KEY_SESSION = "sdk_session";

    //Fragment相关的常量
    public static final String KEY_FRAGMENT = "fragment";
    /**
     * Each fragment-related value gets its own key so they can share one extras bundle; the
     * request code and the result-who key travel separately from the arguments bundle.
     */
    public static final String KEY_FRAGMENT_RESULT = "fragmentResult";
    public static final String KEY_FRAGMENT_RESULT_WHO = "fragmentResultWho";
    public static final String KEY_FRAGMENT_FLAG = "fragmentFlag";
    public static final String KEY_FRAGMENT_ARGUMENTS = "fragmentArguments";
    public static final String KEY_FRAGMENT_REQUEST_CODE = "fragmentRequestCode";
    public static final String KEY_FRAGMENT_TITLE = "fragmentTitle";

    //错误码定义
    public interface Mgc {

        /**
         * SUCCESS (200) and DEFAULT_ERROR (201) are below every band start declared after them
         * (the lowest is 1000000), so no range test ever places them in a band.
         */
        int SUCCESS = 200;

        //default_error
        int DEFAULT_ERROR = 201;

        //default_errno
        int BUSINESS_SYSTEM_ERROR_START = 100000000;
        /**
         * Each business start is the plain start times 100 (1000000 becomes 100000000), and each
         * end is one less than the next start, so 199999999 closes the system band before
         * 200000000 opens the user band; the three business bands do not overlap.
         */
        int BUSINESS_USER_ERROR_START = 200000000;
        int BUSINESS_THROTTING_ERROR_START = 300000000;
        int BUSINESS_SYSTEM_ERROR_END = 199999999;
        int BUSINESS_USER_ERROR_END = 299999999;
        int BUSINESS_THROTTING_ERROR_END = 399999999;

        /**
         * The plain bands are inclusive: a code c is a system error when 1000000 <= c <= 1999999,
         * so 1000004 is a system error and 2010003 is a user error. Every specific code below
         * falls in either the system or the user band, and none falls in the throttling band.
         */
        int SYSTEM_ERROR_START = 1000000;
        int SYSTEM_ERROR_END = 1999999;
        int USER_ERROR_START = 2000000;
        int USER_ERROR_END = 2999999;
        int THROTTING_ERROR_START = 3000000;
        int THROTTING_ERROR_END = 3999999;

        //system_error
        int SYSTEM_DEFAULT_ERROR = 1000001;
        int SYSTEM_REDIS_ERROR = 1000002;
        int SYSTEM_NETWORK_ERROR = 1000003;
        int SYSTEM_DB_ERROR = 1000004;
        int SYSTEM_CAPTCHA_SEND_ERROR = 1000005;
        int SYSTEM_PROCESS_ID_EMPTY = 1000006;
        int SYSTEM_PROCESS_ERROR = 1000007;

        //user_error
        int USER_ORDER_INFO_ERROR = 2010001;
        /**
         * User codes are grouped by the digits after the leading 2: 2000xxx, 2010xxx, 2020xxx,
         * 2030xxx and 2040xxx. Every group still lies within USER_ERROR_START..USER_ERROR_END.
         */
        int USER_CAPTCHA_VALIDATE_ERROR = 2010002;
        int USER_PAYPASS_VALIDATE_ERROR = 2010003;
        int USER_ORDER_ID_ERROR = 2010004;
        int USER_ACCOUNT_INFO_ERROR = 2010005;
        int USER_TRADE_ID_ERROR = 2010006;
        int USER_LOGIN_PASS_VALIDATE_ERROR = 2010007;
        int USER_PAYPASS_FROZE_PAY_TODAY = 2010008;
        int USER_PAYPASS_FROZE_PAY_FOREVER = 2010009;

        // system_error
        int SYSTEM_ACCOUNT_QUERY_ERROR = 1030001;

        /**
         * These are declared after the 2010xxx block but are numerically lower. Only the values
         * matter, not their order in the source, so a new code must be checked against every block
         * for duplicates.
         */
        int USER_ACCOUNT_FROZEN_ERROR = 2000001;
        int USER_INVALID_CALL_ERROR = 2000002;
        int USER_SERVICE_TOKEN_EXPIRED = 2000003;
        int USER_PROCESS_EXPIRED = 2000004;
        int USER_ADVICE_UPDATE_VERSION = 2000005;
        int USER_MUST_UPDATE_VERSION = 2000006;

        int USER_BANKCARD_INFO_ERROR = 2020001;
        int USER_BANKCARD_STATUS_ERROR = 2020002;
        int USER_BANKCARD_UNSUPPORT_ERROR = 2020003;
        int USER_BANKCARD_HAS_BINDED_ERROR = 2020004;
        int USER_BANKCARD_BIND_ONLY_PAY_ERROR = 2020005;
        int USER_BANKCARD_NEED_OPEN_CARD_IN_CHINA_UNION_PAY = 2020006;
        int USER_BANKCARD_CREDIT_UNSUPPORT_ERROR = 2020007;

        int USER_TRADE_EXPIRED = 2030001;
        int USER_TRADE_HAS_PAID = 2030002;
        int USER_TRADE_CANCEL = 2030003;

        //用户转账不可用
        //用户本人不可转账
        int USER_TRANSFER_ONESELF = 2040001;
        //用户未通过实名认证
        int USER_TRANSFER_NOT_VERIFIED_ERROR = 2040002;
        //用户转账账户不可用
        int USER_TRANSFER_ACCOUNT_FROZEN_ERROR = 2040003;
        //转账对象账户不存在
        int USER_TRANSFER_USER_NOT_EXIST = 2040004;

        // 中台相关的错误码定义
        // 1010006 paypass查询失败
        int SYSTEM_PAYPASS_QUERY_ERROR = 1010006;
        // 1010003 paypass已设置
        int SYSTEM_PAYPASS_HAS_SETTED = 1010003;
        // 1010002 paypass未设置
        int SYSTEM_PAYPASS_NOT_SETTED = 1010002;
        // 1010004 paypass设置失败
        int SYSTEM_PAYPASS_SET_ERROR = 1010004;
        // 1010005 paypass校验失败
        int SYSTEM_PAYPASS_VALIDATE_ERROR = 1010005;
        // 1010001 用户信息异常
        int SYSTEM_USER_QUERY_ERROR = 1010001;
        // 1020001 银行卡信息为空
        int SYSTEM_BANKCARD_NO_ERROR = 1020001;
        // 1020002 银行卡信息异常
        int SYSTEM_BANKCARD_INFO_ERROR = 1020002;
        // 1020003 银行卡绑定失败
        int SYSTEM_BANKCARD_BIND_ERROR = 1020003;
        // 1020004 银行卡查询失败
        int SYSTEM_BANKCARD_QUERY_ERROR = 1020004;
        // 1020005 银行卡解绑失败
        int SYSTEM_BANKCARD_UNBIND_ERROR = 1020005;
        // 1030002 交易创建失败
        int SYSTEM_TRADE_CREATE_ERROR = 1030002;
        // 1030003 交易存储失败
        int SYSTEM_TRADE_SAVE_ERROR = 1030003;
        // 1040001 生成交易失败
        int SYSTEM_GATE_TRADE_CREATE_ERROR = 1040001;
        // 1030004 订单支付失败
        int SYSTEM_TRADE_PAY_ERROR = 1030004;
        // 1040002 交易处理失败
        int SYSTEM_GATE_TRADE_PAY_ERROR = 1040002;
        // 1010007 验证码校验失败
        int SYSTEM_CAPTCHA_VALIDATE_ERROR = 1010007;
        // 1030005 交易查询失败
        int SYSTEM_TRADE_QUERY_ERROR = 1030005;
    }

    // 客户端信息
    public static final String KEY_ANALYTICS_PACKAGE = "package";
    /**
     * The stored names do not always match the constant names; KEY_ANALYTICS_LANGUAGE maps to "la"
     * and KEY_ANALYTICS_COUNTRY to "co". Readers should use these constants rather than retyping
     * the strings.
     */
    public static final String KEY_ANALYTICS_VERSION = "version";
    public static final String KEY_ANALYTICS_VERSION_CODE = "versionCode";
    public static final String KEY_ANALYTICS_PHONE_TYPE = "phoneType";
    public static final String KEY_ANALYTICS_LANGUAGE = "la";
    public static final String KEY_ANALYTICS_COUNTRY = "co";
    public static final String KEY_ANALYTICS_APK_SIGN = "apkSign";
    public static final String KEY_ANALYTICS_NETWORK_TYPE = "networkType";
    public static final String KEY_ANALYTICS_NETWORK_METER = "networkMeter";
    public static final String KEY_ANALYTICS_UUID = "uuid";
    public static final String KEY_ANALYTICS_UP_SDK_VERSION = "upaySdkVersion";

    /**
     * Numeric platform tag; 1 is the only platform value defined here.
     */
    public static final int PHONE_ANDROID = 1;

    /**
     * sdk版本
     */
    public static String SDK_VERSION = "";
}
