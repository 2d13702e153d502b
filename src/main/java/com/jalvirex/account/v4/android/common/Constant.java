package com.jalvirex.account.v4.android.common;

import com.jalvirex.fxc.open.base.common.BaseConstant;

/**
 * Keys of the v4 account-opening screens: the plugin's intent key and the numbers of the
 * messages sent back to the H5 page.
 */
public class Constant extends BaseConstant {

    /** Result of a photo or scan, sent to the page. */
    public static final int FUNCTION_60050 = 60050;

    /**
     * Like 60050, the value is the message number its name carries.
     */
    public static final int FUNCTION_60054 = 60054;
}
