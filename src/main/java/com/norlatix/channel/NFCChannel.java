/*
 * Runs the UnionPay secure-element (NFC) payment channel. doPay waits for start to hand over a
 * Fragment, then queries the device's SE pay info through UPPayAssistEx.getSEPayInfo. Depending on
 * which callback fires, it either launches UnionPayActivity in SE mode or reports a result through
 * setResult. prepare makes the same query before payment and only passes a boolean availability to
 * its callback. Both paths take their rules from UPPayUtils: the SE name and type match, the
 * no-card error code and the ignorable error descriptions.
 */
package com.norlatix.channel;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.sdk.common.utils.Utils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

/**
 * 云闪付NFC闪付（手机）
 */
public class NFCChannel extends BaseUnionChannel implements IPrepareChannel {

    public static final String TAG = "UPaySdk_NFCPayChannel";

    /**
     * Bundle key read by prepare. When the key is absent, or no bundle is passed, it defaults to
     * true, so a no-card error still counts as available.
     */
    public static final String KEY_IGNORE_NORLATIX_NO_CARD = "ignoreNorlatixNoCard";

    @Override
    public void doPay(final String tradeInfo) {
        // The Fragment arrives later through this callback, so the SE query only begins once start
        // supplies one.
        start(new Function<Fragment>() {
            @Override
            public void call(Fragment from) {
                startSEPayFromFragment(tradeInfo, from);
            }
        });

    }

    private void startSEPayFromFragment(String tradeInfo, Fragment from) {
        // getActivity returns null when the Fragment is detached. The payment then stops here with
        // only a log, and setResult is never called.
        Context ctx = from.getActivity();
        if (ctx == null) {
            Log.d(TAG, "start do pay but context is null");
            return;
        }
        // The same application context is kept by the SE callback and later used for toastError.
        startSEPay(ctx.getApplicationContext(), tradeInfo);
    }

    private void returnCancel(String errorDesc) {
        // Code 2 is the cancel code, the same code WXPay uses for a user cancel; the result string
        // is empty.
        setResult(2, errorDesc, "");
    }

    private void returnUnSupport() {
        // Code 1 with the fixed description "unsupport" reports that the SE query gave no usable
        // secure element.
        setResult(1, "unsupport", "");
    }

    private void startSEPay(final Context ctx, final String tradeInfo) {
        UPPayAssistEx.getSEPayInfo(ctx, new UPQuerySEPayInfoCallback() {
            @Override
            public void onError(String SEName, String SEType, String errorCode, String errorDesc) {
                // An error only leads to payment or a toast when the SE matches and either the
                // no-card code or an ignorable description is present; anything else is
                // unsupported. Example: SE matches and errorCode is "02", so SE pay starts anyway.
                // SE matches, errorCode is something else and errorDesc is ERROR_DESC_NFC_CLOSE,
                // so the NFC-closed toast shows and then cancel returns code 2.
                if (UPPayUtils.availableOnError(SEName, SEType, errorCode, errorDesc)) {
                    if (UPPayUtils.isNoCardError(errorCode)) {
                        Log.d(TAG, "no se card");
                        // A missing card is not treated as failure; the SE payment activity is
                        // still started with the reported SEType.
                        startUnionPayActivity(tradeInfo, SEType, UnionPayActivity.PAY_TYPE_SE);
                    } else {
                        Log.d(TAG, "union pay error : " + errorDesc);
                        toastError(ctx, errorDesc);
                        returnCancel(errorDesc);
                    }
                } else {
                    returnUnSupport();
                }
            }

            @Override
            public void onResult(String SEName, String SEType, int index, Bundle result) {
                // Even a successful query is gated on the SE name and type matching the UPPayUtils
                // constants.
                if (UPPayUtils.available(SEName, SEType)) {
                    Log.e(TAG, "start union pay");
                    startUnionPayActivity(tradeInfo, SEType, UnionPayActivity.PAY_TYPE_SE);
                } else {
                    Log.d(TAG, "union pay unsupported");
                    returnUnSupport();
                }
            }
        });
    }

    private void toastError(Context ctx, String errorDesc) {
        // The only caller gets here after availableOnError passed and isNoCardError failed, so
        // errorDesc is one of the four ignorable descriptions and each has a case below.
        String msg = null;
        switch (errorDesc) {
            case (UPPayUtils.ERROR_DESC_UNLOGIN):
                msg = ctx.getString(com.norlatix.channel.unionpay.R.string.ucashier_uppay_error_unlogin);
                break;
            case (UPPayUtils.ERROR_DESC_SEARCH_PHONE_CLOSE):
                msg = ctx.getString(com.norlatix.channel.unionpay.R.string.ucashier_uppay_error_search_phone_close);
                break;
            case (UPPayUtils.ERROR_DESC_NFC_CLOSE):
                msg = ctx.getString(com.norlatix.channel.unionpay.R.string.ucashier_uppay_error_nfc_close);
                break;
            case (UPPayUtils.ERROR_DESC_SETTINGS_NORLATIX_DEFAULT):
                msg = ctx.getString(com.norlatix.channel.unionpay.R.string.ucashier_uppay_error_norlatix_undefault);
                break;
            default:
                break;
        }
        Utils.showToast(ctx, msg);
    }

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.NORLATIX_NFC;
    }

    @Override
    public void prepare(final Context context, Bundle bundle, final IPrepareChannel.Callback callback) {
        if (callback == null) {
            Log.d(TAG, "prepare callback is null");
            return;
        }
        // The default is true both for a missing key and for a null bundle.
        final boolean useNorlatixIgnoreNoCard = bundle != null
                ? bundle.getBoolean(KEY_IGNORE_NORLATIX_NO_CARD, true) : true;
        UPPayAssistEx.getSEPayInfo(context, new UPQuerySEPayInfoCallback() {

            @Override
            public void onResult(String seName, String seType, int code, Bundle extra) {
                // Uses the same name and type match as doPay; the code and extra bundle are
                // ignored.
                boolean available = UPPayUtils.available(seName, seType);
                callback.call(available);
                Log.d(TAG, "prepare result : " + available);
            }

            @Override
            public void onError(String seName, String seType, String errorCode,
                                String errorDesc) {
                // Unlike doPay's error path, the SE name and type are not checked here. Example:
                // errorCode "02" with no bundle gives true. The same code with the flag set to
                // false and an unlisted errorDesc gives false. An ignorable description gives true
                // whatever the flag.
                boolean available = (UPPayUtils.isNoCardError(errorCode) && useNorlatixIgnoreNoCard)
                        || UPPayUtils.isIgnoreErrorDesc(errorDesc);
                callback.call(available);
                Log.d(TAG, " prepare error, " + available + " ; " + "errorCode : " + errorCode +
                        " ; errorDesc : " + errorDesc);
            }
        });
    }
}
