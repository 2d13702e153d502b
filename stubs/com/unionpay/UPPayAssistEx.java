// Stand-in for the UnionPay payment SDK (a payment service that isn't served). There is no
// UnionPay payment plug-in and no secure-element pay on this machine: a payment is never started
// (the plug-in-missing code is returned) and the secure-element query reports it unsupported.
// Not the vendor's code.
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;
    public static final String ERROR_NOT_SUPPORTED = "01";

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
            String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static int startSEPay(Activity activity, String spId, String sysProvider,
            String orderInfo, String mode, String seType) {
        return PLUGIN_NOT_FOUND;
    }

    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, ERROR_NOT_SUPPORTED, "secure element pay not supported");
        return 0;
    }
}
