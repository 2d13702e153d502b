/*
 * Runs a WeChat app payment. pay parses the order JSON into a WeixinTrade. Once start supplies a
 * Fragment, the class checks that the app is installed, saves the app id to the default
 * SharedPreferences and sends a PayReq. The response comes back through WXPayEntryActivity to
 * mPayCallBack, which pay registers in WxEntryRegister and release removes. returnResult then
 * caches the outcome in PayResultCache under the prepay id, which getResultCacheKey hands to
 * readers.
 */
package com.norlatix.channel;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WXPay implements IChannel {

    public static final String TAG = "UPaySdk_WXPayChannel";

    /**
     * Preference key shared with WXPayEntryActivity, which reads the app id saved here to build
     * its own API object; without a saved id that activity finishes at once.
     */
    public static final String KEY_WEIXIN_APPID = "weixin_appid";

    /**
     * WeChat errCode values that returnResult maps here and that WxPayMiniPro reuses.
     */
    public static final int WX_ERROR_CODE_SUCCESS = 0;
    public static final int WX_ERROR_CODE_EXCEPTION = -1;
    public static final int WX_ERROR_CODE_CANCELED = -2;

    public IWXAPI mWxApi;
    /**
     * Prepay id of the last request sent. It stays null until sendPayRequest runs and is what
     * getResultCacheKey returns.
     */
    public String mPrepayId;

    public WXEntryCallback mPayCallBack = new WXEntryCallback() {
        @Override
        public void onResponse(int type, Bundle bundle) {
            switch (type) {
                // Only pay responses are handled; any other response type is ignored.
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    PayResp resp = new PayResp();
                    resp.fromBundle(bundle);
                    returnResult(resp.prepayId, resp.errCode, resp.errStr);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequest(int action, Bundle bundle) {

        }
    };

    @Override
    public void setPayAction(IPayAction payAction) {

    }

    public static final String KEY_PREPAYID = "prepayid";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_NONCESTR = "noncestr";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PARTNERID = "partnerid";
    public static final String KEY_APPID = "appid";
    public static final String KEY_PACKAGEVALUE = "package";

    private void startWeixinPay(IPayAction payAction, WeixinTrade trade, Fragment from) {
        Context ctx = from.getActivity().getApplicationContext();
        // Created with a null app id for the installation check; registerApp later supplies
        // trade.mAppId.
        mWxApi = WXAPIFactory.createWXAPI(ctx, null);
        if (!mWxApi.isWXAppInstalled()) {
            Log.d(TAG, "weixin is not installed");
            // Reports code 2 with a null result, then opens the market page; no pay request is
            // sent.
            payAction.onResult(2, "weixin is not installed", null);
            openWeixinMarketPage(from);
            return;
        }
        saveAppId(ctx, trade.mAppId);
        sendPayRequest(trade);
    }

    private void openWeixinMarketPage(Fragment from) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
            from.getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "failed to open market for weixin");
        }
    }

    private WeixinTrade parseTrade(String trade) {
        JSONObject jsonObject = null;
        try {
            // Input that is not JSON returns null, which pay reports as invalid order info.
            jsonObject = new JSONObject(trade);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        WeixinTrade weixinTrade = new WeixinTrade();
        try {
            // getString throws for any missing key, so all seven fields are required; a single
            // missing key makes the whole trade null.
            weixinTrade.mAppId = jsonObject.getString(KEY_APPID);
            weixinTrade.mPartnerId = jsonObject.getString(KEY_PARTNERID);
            weixinTrade.mPrepayId = jsonObject.getString(KEY_PREPAYID);
            weixinTrade.mPackageValue = jsonObject.getString(KEY_PACKAGEVALUE);
            weixinTrade.mNonceStr = jsonObject.getString(KEY_NONCESTR);
            weixinTrade.mSign = jsonObject.getString(KEY_SIGN);
            weixinTrade.mTimeStamp = jsonObject.getString(KEY_TIMESTAMP);
            return weixinTrade;
        } catch (JSONException e) {
            Log.i(TAG, "failed to parse weixin order info", e);
        }
        return null;
    }

    private void returnResult(String prepayId, int errCode, String errStr) {
        Log.d(TAG, "return result code : " + errCode + "; msg : " + errStr);
        // Maps errCode to cache codes: 0 becomes 0 "success", -2 becomes 2 "user canceled", -1
        // becomes 1 "error". Any other code caches nothing. Example: a cancel response with prepay
        // id P stores errcode 2 under key P.
        if (errCode == WX_ERROR_CODE_SUCCESS) {
            PayResultCache.cacheResult(prepayId, 0,
                    "success", errStr);
        } else if (errCode == WX_ERROR_CODE_CANCELED) {
            PayResultCache.cacheResult(prepayId, 2,
                    "user canceled", errStr);
        } else if (errCode == WX_ERROR_CODE_EXCEPTION) {
            PayResultCache.cacheResult(prepayId, 1,
                    "error", errStr);
        }
    }

    private void saveAppId(Context ctx, String appId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readAppId in the same process sees the value.
        preferences.edit().putString(KEY_WEIXIN_APPID, appId).apply();
    }

    private void sendPayRequest(WeixinTrade trade) {
        // Stored before sending, so getResultCacheKey can return the key the response will later
        // be cached under.
        mPrepayId = trade.mPrepayId;
        // Registers the trade's app id on the API object that was created with a null id, before
        // the request is sent.
        mWxApi.registerApp(trade.mAppId);
        PayReq request = new PayReq();
        request.appId = trade.mAppId;
        request.partnerId = trade.mPartnerId;
        request.prepayId = trade.mPrepayId;
        request.packageValue = trade.mPackageValue;
        request.nonceStr = trade.mNonceStr;
        request.timeStamp = trade.mTimeStamp;
        request.sign = trade.mSign;
        mWxApi.sendReq(request);
        Log.d(TAG, "wxapi.sendReq executed");
    }

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.WEIXINPAY;
    }

    @Override
    public void pay(String trade, final IPayAction payAction, Bundle bundle) {
        Log.d(TAG, "start wx pay");
        final WeixinTrade weixinTrade = parseTrade(trade);
        if (weixinTrade == null) {
            Log.d(TAG, "invalid order info for weixin");
            // Invalid JSON or a missing field ends here with code 2, and the pay callback is never
            // registered.
            payAction
                    .onResult(2, "invalid order info for weixin", null);
            return;
        }
        // The launch waits until start supplies a Fragment; the callback registration below runs
        // right after start is called.
        payAction.start(new Function<Fragment>() {
            @Override
            public void call(Fragment from) {
                startWeixinPay(payAction, weixinTrade, from);
            }
        });
        WxEntryRegister.get().registerWxPayCallback(mPayCallBack);
    }

    @Override
    public void release() {
        WxEntryRegister.get().unregisterWxPayCallback();
    }

    @Override
    public String getResultCacheKey(String orderId) {
        // orderId is not used; the key is the prepay id of the last sent request, or null if none
        // was sent.
        return mPrepayId;
    }

    /**
     * Holds the seven strings parseTrade reads; the private constructor limits creation to WXPay.
     */
    public static class WeixinTrade {
        public String mAppId;
        public String mPartnerId;
        public String mPrepayId;
        public String mNonceStr;
        public String mTimeStamp;
        public String mPackageValue;
        public String mSign;

        private WeixinTrade() {
        }
    }
}
