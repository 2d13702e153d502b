/*
 * Launches a cashier payment for a web page and reports the outcome. pay registers a callback with
 * ActivityResultDispatcher and opens the "norlatix.ucashier" entry with the order and the callback
 * id. When the result arrives, the callback sends code 0 for RESULT_OK, 100 for RESULT_CANCELED or
 * 200 otherwise. The content comes from makeResult, which copies code, message and result extras
 * into JSON.
 */
package com.norlatix.hybrid.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridCallbacks.HybridCallback;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONException;
import org.json.JSONObject;

@HybridFeature2(value = "UCashier")
public class UCashier extends HybridPlugin {
    /**
     * Code placed in the JSON when the Intent has no "code" extra.
     */
    private static final int ERROR_CODE_INVALID = -1;
    private static final String KEY_RESULT = "result";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CODE = "code";
    private static final String TAG = "UPay_Feature";

    @HybridMethod(paramClazz = String.class)
    public HybridResponse pay(final HybridRequest<String> request) {
        final String orderInfo = request.getData();
        if (TextUtils.isEmpty(orderInfo)) {
            WalletLogger.error(TAG, "get order info is empty");
            // A null or empty order returns code 200 at once, without registering or launching
            // anything.
            return new HybridResponse<>(200, "order is empty");
        }
        try {
            HybridCallback payCallback = new HybridCallback() {
                @Override
                public void respond(Object... args) {
                    super.respond(args);
                    int resultCode = (int) args[0];
                    Intent data = (Intent) args[1];
                    WalletLogger.debug(TAG, "resultCode : " + resultCode + " ; data == null ? " + (data == null));
                    // A missing Intent is replaced by an empty one, so makeResult still produces
                    // {"code":-1}.
                    if (null == data) {
                        data = new Intent();
                    }
                    String ret = makeResult(data);
                    HybridResponse response = null;
                    // For example, RESULT_CANCELED with extras code=3 and message "x" sends code
                    // 100 with {"code":3,"message":"x"}.
                    if (resultCode == Activity.RESULT_OK) {
                        WalletLogger.debug(TAG, "ucashier pay  success");
                        response = new HybridResponse<>(0, ret, null);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        WalletLogger.debug(TAG, "ucashier pay  canceled");
                        response = new HybridResponse<>(100, ret, null);
                    } else {
                        WalletLogger.debug(TAG, "ucashier pay  error:" + ret);
                        response = new HybridResponse<>(200, ret, null);
                    }
                    HybridUtils.sendResponse(request, response);
                }
            };

            // Registered before enterEntry so the dispatcher can route the result by the id passed
            // below.
            ActivityResultDispatcher.register(payCallback);

            WalletLogger.debug(TAG, "start launch pay");
            Bundle entryParams = new Bundle();
            entryParams.putString("order", orderInfo);
            // Unlike Counter.pay, this launch is given the fragment itself rather than its
            // activity.
            EntryManager.getInstance().enterEntry("norlatix.ucashier",
                    request.getContext().getFragment(),
                    entryParams,
                    payCallback.getCallbackId()
            );
            return HybridResponse.EMPTY;
        } catch (IllegalArgumentException e) {
            WalletLogger.error(TAG, "launch pay error", e);
            // Launch failures surface here as code 204 carrying the exception message.
            return new HybridResponse<>(204, e.getMessage());
        }
    }

    /**
     * code is always present; message and result are added only when non-empty. For example,
     * extras code=0 and result "ok" give {"code":0,"result":"ok"}.
     */
    private String makeResult(Intent data) {
        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put(KEY_CODE, data.getIntExtra(KEY_CODE, ERROR_CODE_INVALID));
            String message = data.getStringExtra(KEY_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                jsonRet.put(KEY_MESSAGE, message);
            }
            String result = data.getStringExtra(KEY_RESULT);
            if (!TextUtils.isEmpty(result)) {
                jsonRet.put(KEY_RESULT, result);
            }
        } catch (JSONException e) {
        }
        return jsonRet.toString();
    }
}
