/*
 * Intent extra keys shared by whoever launches UnionPayActivity and the activity itself, covering
 * order info, SE type, pay type, pay result and result data.
 */
package com.norlatix.channel;

import com.norlatix.sdk.common.data.CommonConstants;

public class UnionPayConstants extends CommonConstants {

    public static final String KEY_UPPAY_EXTRAS_ORDER_INFO = "orderInfo";
    public static final String KEY_UPPAY_EXTRAS_SETYPE = "seType";
    public static final String KEY_UPPAY_EXTRAS_TYPE = "type";

    public static final String KEY_UPPAY_EXTRAS_PAY_RESULT = "pay_result";
    public static final String KEY_UPPAY_EXTRAS_RESULT_DATA = "result_data";
}
