/*
 * Sends a payment through the UMS pay SDK with type code "04", but only when the Alipay app is
 * installed. Otherwise the base class shows a toast built from this class's string resource.
 */
package com.norlatix.channel;

import android.content.Context;

import com.norlatix.sdk.common.utils.Utils;

public class AlipayMiniPro extends BaseUmsPay {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    @Override
    protected boolean isAvailable(Context context) {
        // Availability means only that the Alipay package is installed on the device.
        return Utils.isAppExist(context, ALIPAY_PACKAGE);
    }

    @Override
    protected String getUmsType() {
        return "04";
    }

    @Override
    protected String getToastMessage(Context context) {
        return context.getString(com.norlatix.channel.ums.R.string.ucashier_ums_alipay_not_exist_toast);
    }

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.UMS_ALIPAY_MINIPRO;
    }
}
