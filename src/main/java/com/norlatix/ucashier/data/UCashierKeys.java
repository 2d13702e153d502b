/*
 * Collects string keys and a few int constants for the cashier, on top of those inherited from
 * CommonConstants. The data classes pass these names to JSONObject getters, so each string must
 * match the field name in the JSON exactly. Changing a value breaks parsing of that field, while
 * renaming a constant only changes the code that refers to it.
 */
package com.norlatix.ucashier.data;

import com.norlatix.sdk.common.data.CommonConstants;

public class UCashierKeys extends CommonConstants {
    public static final String UCASHIER_TAG = "UCashier";

    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int TEN_VALUE = 10;

    public static final String SELECTED_POSITION = "selectedPosition";
    public static final String SE_TYPE = "seType";
    public static final String COUPON_ID = "couponId";

    public static final String ORDER = "order";

    /**
     * Scalar order fields: Order.fromJson reads the first five with required getters and helpUrl,
     * noticeMessage and remainingTime with optional ones.
     */
    public static final String TRADE_ID = "tradeId";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String PRODUCT_NAME = "productName";
    public static final String TOTAL_FEE = "totalFee";
    public static final String DEVICE_ID = "deviceId";
    public static final String HELP_URL = "helpUrl";
    public static final String NOTICE_MESSAGE = "noticeMessage";
    public static final String REMAINING_TIME = "remainingTime";

    /**
     * The three pay-method arrays that Order.fromJson reads into payTypes, morePayTypes and
     * bottomPayTypes. All three are optional.
     */
    public static final String PAY_TYPES = "payTypes";
    public static final String MORE_PAY_TYPES = "morePayTypes";
    public static final String BOTTOM_PAY_TYPES = "bottomPayTypes";

    public static final String ALIPAY_FQ_NUM = "alipayFqNum";
    public static final String XIAOMI_FQ_NUM = "xiaomiFqNum";
    public static final String CREDIT_CARD_FQ_NUM = "creditCardFqNum";

    public static final String MORE_TITLE = "moreTitle";
    public static final String MORE_TIP = "moreTip";
    public static final String MORE_ICON_URL = "moreIconUrl";
    public static final String MORE_PAY_TYPE_INFO = "morePayTypeInfo";

    public static final String DEFAULT_PAY_TYPE_INDEX = "defaultPayTypeIndex";

    /**
     * Per-pay-method keys read by PayType.parseInto. payName is also read by Order.parsePayType to
     * choose the subclass. The first five are required, and payTip and payTipExt are optional.
     */
    public static final String CHARGE_TYPE = "chargeType";
    public static final String PAY_TYPE = "payType";
    public static final String PAY_NAME = "payName";
    public static final String PAY_TITLE = "payTitle";
    public static final String PAY_TIP = "payTip";
    public static final String PAY_TIP_EXT = "payTipExt";
    public static final String PAY_ICON_URL = "payIconUrl";

    public static final String CREDIT_CARD_BANK = "creditCardBank";

    /**
     * The array InstallmentPay.fromJson reads: one element per bank for the bank credit-card kind,
     * and only the first element for the two single-plan kinds. It is required in both cases.
     */
    public static final String INSTALLMENT_LIST = "installmentList";

    /**
     * Read optionally by BankInstallment.fromJson; when absent, the bank gets an empty activity
     * list.
     */
    public static final String INSTALLMENT_ACTIVITY_LIST = "installmentActivityList";

    /**
     * Read by PayType.parseInto with a default of 0. Coupon.fromJson reads a key with the same
     * value through its own literal.
     */
    public static final String CHECK_STATUS = "checkStatus";

    /**
     * Read optionally by PayType.parseInto into activityList, which getActivityText joins with
     * spaces.
     */
    public static final String ACTIVITY_LIST = "activityList";

    public static final String CARD_LIST = "cardList";

    /**
     * Keys of one bank installment entry, all required by BankInstallment.fromJson. termNumList
     * and termInfoList are also required by InstallmentInfo.fromJson.
     */
    public static final String PAY_BANK = "payBank";
    public static final String BANK_NAME = "bankName";
    public static final String BANK_ICON_URL = "bankIconUrl";
    public static final String TERM_NUM_LIST = "termNumList";
    public static final String TERM_INFO_LIST = "termInfoList";
    public static final String DETAILS = "details";

    /**
     * The six keys TermInfo.fromJson requires on each term object; a missing one throws
     * JSONException.
     */
    public static final String TERM = "term";
    public static final String FEE_RATE = "feeRate";
    public static final String TERM_COST = "termCost";
    public static final String TOTAL_COST = "totalCost";
    public static final String DESC = "desc";
    public static final String CHECKED = "checked";

    public static final String STAGE_INTEREST = "stageInterest";
    public static final String FIRST_STAGE_INTEREST = "firstStageInterest";
    public static final String TOTAL_INTEREST = "totalInterest";
    public static final String DISCOUNT = "discount";
    public static final String PAY_INFO = "payInfo";

    /**
     * Read optionally by PayType.parseInto, defaulting to an empty string; isRecommend defaults to
     * false and discountAmount to 0.
     */
    public static final String SUFFIX_ICON_URL = "suffixIconUrl";

    public static final String IS_RECOMMEND = "isRecommend";

    public static final String COUPON_LIST = "couponList";

    public static final String ACTIVITY_DESC = "activityDesc";

    public static final String DISCOUNT_AMOUNT = "discountAmount";

    public static final String TRADE = "trade";

    public static final String PLATFORM = "platform";
    public static final String OS = "os";
    public static final String MIUI_VERSION = "miuiVersion";
    public static final String MIUI_UI_VERSION = "miuiUiVersion";
    public static final String MIUI_UI_VERSION_CODE = "miuiUiVersionCode";
    public static final String ALIPAY_VERSION = "alipayVersion";
    public static final String UCASHIER_VERSION_CODE = "ucashierVersionCode";

    public static final String TRADE_QUERY_URL = "tradeQueryUrl";

    public static final String TYPE = "type";
    public static final String PACKAGE = "package";
    public static final String RESULT_DATA = "result_data";

    public static final String V2 = "v2";
    public static final String PAY_RESULT = "pay_result";

    public static final String BIND_ID = "bindId";
    public static final String AMOUNT = "amount";
    public static final String INDEX = "index";

    /**
     * Theme colour keys; none of the parsers shown here reads them directly.
     */
    public static final String THEME_INFO = "themeInfo";
    public static final String DAY_THEME_INFO = "dayThemeInfo";
    public static final String NIGHT_THEME_INFO = "nightThemeInfo";
    public static final String ORDER_FEE_COLOR = "orderFeeColor";
    public static final String RADIO_BTN_BG_COLOR = "radioBtnBgColor";
    public static final String BTN_BG_COLOR = "btnBgColor";
    public static final String BTN_TXT_COLOR = "btnTxtColor";
    public static final String INSTMNT_SELECTED_FRAME_COLOR = "instmntSelectedFrameColor";
    public static final String INSTMNT_SELECTED_BG_COLOR = "instmntSelectedBgColor";
    public static final String INSTMNT_SELECTED_TXT_COLOR = "instmntSelectedTxtColor";
    public static final String INSTMNT_DETAIL_SELECTED_TXT_COLOR = "instmntDetailSelectedTxtColor";

    /**
     * Exit-tip keys read optionally by Order.fromJson: showExitTip defaults to false and
     * tipsWhenExit to an empty string.
     */
    public static final String TIPS_WHEN_EXIT = "tipsWhenExit";
    public static final String SHOW_EXIT_TIP = "showExitTip";
    public static final String COUPON_INFO_MAP = "couponInfoMap";
    public static final String ORDER_INFO = "orderInfo";
    public static final String USER_ID = "userId";
    public static final String SUPPORT_PAY_TYPES = "supportPayTypes";
}
