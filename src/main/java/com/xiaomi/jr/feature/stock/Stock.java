/*
 * Opens a stock account plugin for a hybrid page, waiting for the account manager's asynchronous
 * initialization when it has not finished. openStockAccount checks the activity, triggers
 * initialization, validates the url, stores the request, then either opens at once or registers
 * this plugin as a completion listener. onComplete unregisters and posts the deferred open. The
 * method itself always returns an empty response; the real success answer is sent later from
 * doOpenStockAccount.
 */
package com.xiaomi.jr.feature.stock;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import java.util.Map;

@HybridFeature2("Stock")
public class Stock extends HybridPlugin implements StockAccountManager.CompleteListener {
    /**
     * Only the last accepted request is kept, so a deferred open after initialization uses the
     * newest request.
     */
    private HybridRequest<Map> mRequest = null;

    @HybridMethod(paramClazz = Map.class)
    public HybridResponse openStockAccount(final HybridRequest<Map> request) {
        Activity activity = HybridUtils.getActivity(request);
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return new HybridResponse.ExceptionResponse(request, "activity not available");
        }

        // Must run before getInstance below, which returns null until the manager has been
        // created.
        StockAccountManager.initialize(activity.getApplication());

        Map data = request.getData();
        if (data == null || TextUtils.isEmpty((CharSequence) data.get("url"))){
            return new HybridResponse.InvalidParamResponse(request, "url should not be null");
        }
        mRequest = request;

        if (StockAccountManager.getInstance().isInitialized()) {
            doOpenStockAccount();
        } else {
            // Removing before adding keeps this plugin registered at most once when the method is
            // called repeatedly before initialization finishes.
            StockAccountManager.getInstance().removeListener(this);
            StockAccountManager.getInstance().addListener(this);
        }

        return HybridResponse.EMPTY;

    }

    private void doOpenStockAccount() {
        // Rewrites the request map in place: for {"url":"u","data":"42","x":"y"} the plugin gets
        // url "u" and the map {"x":"y","xiaomi_id":"42"}.
        Map data = mRequest.getData();
        String url = (String) data.get("url");
        data.remove("url");
        Object xiaomiId = data.get("data");
        if (xiaomiId != null) {
            data.put("xiaomi_id", xiaomiId);
            data.remove("data");
        }
        Context applicationContext = mRequest.getContext().getContext().getApplicationContext();
        StockAccountManager.getInstance().startAccountPlugin(applicationContext, url, data);
        // The success response is posted with a delay of 10 rather than sent inline, after the
        // plugin has been started.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                HybridUtils.sendResponse(mRequest, new HybridResponse(true));
            }
        }, 10);
    }

    @Override
    public void onComplete() {
        // Unregistering first stops a later completion notification from opening the account a
        // second time.
        StockAccountManager.getInstance().removeListener(this);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                doOpenStockAccount();
            }
        });
    }
}
