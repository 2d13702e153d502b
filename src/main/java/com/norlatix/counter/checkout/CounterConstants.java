/*
 * Holds request codes for checkout navigation and bundle keys for checkout data, and extends
 * WalletApiKeys so its inherited keys are reachable through the same class.
 */
package com.norlatix.counter.checkout;

import com.norlatix.wallet.api.WalletApiKeys;

public class CounterConstants extends WalletApiKeys {

    /**
     * Codes 101 to 107 are the values BundleNavigator switches on to pick the next screen;
     * changing one breaks that match and any result handler comparing against it.
     */
    public static final int REQUEST_PAY_TYPE_LIST = 101;// 不要修改
    public static final int REQUEST_COUPON_LIST = 102;// 不要修改
    public static final int REQUEST_BIND_CARD = 103;// 不要修改
    public static final int REQUEST_CHECK_CVV = 104;// 不要修改
    public static final int REQUEST_CHECK_SMS = 105;// 不要修改
    public static final int REQUEST_CHECK_PASS = 106;// 不要修改
    public static final int REQUEST_COUNTER_RESULT = 107;// 不要修改

    /**
     * Codes 108 to 116 continue the range right after 107, keeping them distinct from the
     * navigation codes.
     */
    public static final int REQUEST_CODE_108 = 108;
    public static final int REQUEST_CODE_109 = 109;
    public static final int REQUEST_CODE_110 = 110;
    public static final int REQUEST_CODE_111 = 111;
    public static final int REQUEST_CODE_112 = 112;
    public static final int REQUEST_CODE_113 = 113;
    public static final int REQUEST_CODE_114 = 114;
    public static final int REQUEST_CODE_115 = 115;
    public static final int REQUEST_CODE_116 = 116;
    public static final int REQUEST_CODE_1015 = 1015;// 不要修改
    public static final int REQUEST_CODE_10 = 10;// 不要修改

    /**
     * Bundle key strings; the code that writes an entry and the code that reads it must use the
     * same value for the lookup to find it.
     */
    public static final String KEY_COUNTER_JUMP_BACK = "counterJumpBack";

    public static final String KEY_COUNTER = "counter";

    public static final String KEY_CHECK_PASS_CAN_BACK = "checkPassCanBack";

    public static final String KEY_AMOUNT_DETAIL = "amountDetail";

    public static final String KEY_PRICE_TITLE = "priceTitle";

    public static final String KEY_PRICE_VALUE = "priceValue";

    public static final String KEY_COUPON_TITLE = "couponTitle";

    public static final String KEY_COUPON_VALUE = "couponValue";

    public static final String KEY_EXTRA_TITLE = "extraTitle";

    public static final String KEY_EXTRA_VALUE = "extraValue";

    public static final String KEY_TRADE_VERSION = "tradeVersion";

}
