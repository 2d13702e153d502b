/*
 * Pays through a WeChat mini program on top of BaseUmsPay. This class supplies the channel, the
 * type string, an installation check and the not-installed toast text, and pay defers to the base
 * class. While a payment is active, mCallBack is registered in WxEntryRegister so WXEntryActivity
 * can deliver the mini-program launch response. returnResult maps that response to a result code
 * for BaseUmsPay.returnResult.
 */
package com.norlatix.channel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.norlatix.sdk.common.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 微信小程序支付
 */
public class WxPayMiniPro extends BaseUmsPay {

    private static final String TAG = "UPaySdk_WxPayMiniPro";

    private static final String WX_PACKAGE = "com.tencent.mm";

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.UMS_WEIXIN_MINIPRO;
    }

    @Override
    protected String getToastMessage(Context context) {
        return context.getString(com.norlatix.channel.ums.R.string.ucashier_ums_wx_not_exist_toast);
    }

    @Override
    protected boolean isAvailable(Context context) {
        // Checks only that the package named by WX_PACKAGE is installed.
        return Utils.isAppExist(context, WX_PACKAGE);
    }

    @Override
    public void pay(String trade, IPayAction payAction, Bundle bundle) {
        super.pay(trade, payAction, bundle);
        // Registered after super.pay returns; release removes it again after the base cleanup.
        WxEntryRegister.get().registerMiniProPayCallback(mCallBack);
    }

    @Override
    public void release() {
        super.release();
        WxEntryRegister.get().unregisterMiniProPayCallback();
    }

    private WXEntryCallback mCallBack = new WXEntryCallback() {
        @Override
        public void onResponse(int type, Bundle bundle) {
            switch (type) {
                // Only mini-program launch responses are mapped; other types are ignored.
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
                    resp.fromBundle(bundle);
                    returnResult(resp.errCode, resp.errStr);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequest(int action, Bundle bundle) {

        }
    };

    private void returnResult(int errCode, String errStr) {
        Log.d(TAG, "return result code : " + errCode + "; msg : " + errStr);
        int norlatixRet;
        // Any errCode other than 0 or -2 becomes 1, whereas WXPay caches nothing for unknown
        // codes. Example: -1 becomes 1, and -2 becomes 2.
        if (errCode == WXPay.WX_ERROR_CODE_SUCCESS) {
            norlatixRet = 0;
        } else if (errCode == WXPay.WX_ERROR_CODE_CANCELED) {
            norlatixRet = 2;
        } else {
            norlatixRet = 1;
        }
        // Passes the mapped code and errStr with an empty result string to the static base method.
        BaseUmsPay.returnResult(norlatixRet, errStr, "");
    }

    @Override
    protected String getUmsType() {
        return "01";
    }
}
