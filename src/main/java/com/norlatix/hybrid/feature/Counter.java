/*
 * Connects web-page calls to a payment flow and to interception of payment URLs. getVersion
 * reports a fixed version number. pay registers a result callback with ActivityResultDispatcher
 * and then opens the "norlatix.counter" entry, passing the order and that callback's id. The
 * payment result therefore comes back later through HybridUtils.sendResponse, not as the return
 * value. PayUrlMatcher and UrlResolver serve intercepted URLs: the matcher accepts a URL only if
 * its host is one of the allowed ones and its path is exactly /pay, and the resolver turns the
 * URL's query into a JSON string.
 */
package com.norlatix.hybrid.feature;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.BundleUtils;
import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.hybrid.HybridCallbacks.HybridCallback;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridMode.Mode;
import com.xiaomi.jr.hybrid.HybridStringHelper;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.UrlInterceptor.FeatureResponseProvider;
import com.xiaomi.jr.hybrid.UrlInterceptor.UrlMatcher;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONObject;

/**
 * Payment module. Launch payment activity and process the pay result.
 */
@HybridFeature2(Counter.TAG)
public class Counter extends HybridPlugin {

    /**
     * Also the feature name given in the HybridFeature2 annotation above.
     */
    static final String TAG = "Counter";

    /**
     * Reported unchanged to the page by getVersion.
     */
    private static final int VERSION = 2;

    /**
     * checkDomain compares against host roots: the two staging ones when BaseConfig.isStaging is
     * set, otherwise the production roots on this block's second and last lines.
     */
    private static final String STAGING_PAY_DOMAIN_URL = "http://staging.checkout.vendor-a.example/";
    private static final String PAY_DOMAIN_URL = "https://checkout.vendor-a.example/";
    private static final String PAY_PATH = "/pay";
    private static final String KEY_RETURN_URL = "returnUrl";
    private static final String NEW_STAGING_PAY_DOMAIN_URL = "http://staging.wallet.vendor-b.example/";
    private static final String NEW_PAY_DOMAIN_URL = "https://wallet.vendor-b.example/";

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse getVersion(final HybridRequest request) {
        return new HybridResponse(VERSION);
    }

    /**
     * Process pay logic request from web.
     *
     * @param request The order info and callback to return pay result to HTML H5.
     * @return EMPTY once the payment is launched, or an error response.
     */
    @HybridMethod(mode = Mode.ASYNC, paramClazz = String.class)
    public HybridResponse pay(final HybridRequest<String> request) {
        final String orderInfo = request.getData();
        // A null or empty order returns code 200 at once, before any callback is registered or
        // entry launched.
        if (TextUtils.isEmpty(orderInfo)) {
            WalletLogger.error(TAG, "get order info is empty");
            return new HybridResponse<>(200, "order is empty");
        }
        try {
            // The dispatcher passes the result code as args[0] and the returned Intent as args[1].
            // The Intent's extras become a JSON string, and an empty string is sent if that
            // conversion gives null. A null Intent sends the bare result code with "unknown
            // error".
            HybridCallback payCallback = new HybridCallback() {
                @Override
                public void respond(Object... args) {
                    super.respond(args);
                    int resultCode = (int) args[0];
                    Intent data = (Intent) args[1];
                    WalletLogger.debug(TAG, "resultCode : " + resultCode + " ; data == null ? " + (data == null));

                    if (data != null) {
                        JSONObject jsonObject = BundleUtils.bundleToJson(data.getExtras());
                        HybridUtils.sendResponse(request,
                                new HybridResponse<>(jsonObject == null ? "" : jsonObject.toString()));
                    } else {
                        HybridUtils.sendResponse(request, new HybridResponse<>(resultCode, "unknown error"));
                    }
                }
            };

            // Registration comes before the launch so the dispatcher already holds this callback
            // when the result arrives under the id passed to enterEntry.
            ActivityResultDispatcher.register(payCallback);

            Bundle entryParams = new Bundle();
            entryParams.putString("order", orderInfo);

            WalletLogger.debug(TAG, "start launch pay");
            // Launches from the hosting fragment's activity; getCallbackId is what links the later
            // activity result back to payCallback.
            EntryManager.getInstance().enterEntry("norlatix.counter",
                    request.getContext().getFragment().getActivity(),
                    entryParams,
                    payCallback.getCallbackId()
            );
            // EMPTY stands for "answer pending"; the real reply is sent later by payCallback.
            return HybridResponse.EMPTY;
        } catch (IllegalArgumentException e) {
            WalletLogger.error(TAG, "launch pay error", e);
            // Failures from the launch surface here as code 204 carrying the exception message.
            return new HybridResponse<>(204, e.getMessage());
        }
    }

    /**
     * Matches by host only, against the pair of roots chosen by BaseConfig.isStaging; either root
     * of that pair is enough.
     */
    private static boolean checkDomain(String url) {
        if (BaseConfig.isStaging) {
            return UrlUtils.isHostMatch(url, STAGING_PAY_DOMAIN_URL)
                    || UrlUtils.isHostMatch(url, NEW_STAGING_PAY_DOMAIN_URL);
        } else {
            return UrlUtils.isHostMatch(url, PAY_DOMAIN_URL)
                    || UrlUtils.isHostMatch(url, NEW_PAY_DOMAIN_URL);
        }
    }

    /**
     * The host check runs first, then the query must parse to a non-null JSON object and the path
     * must equal "/pay" exactly. For example, a URL on an allowed host with path "/pay/" is
     * rejected.
     */
    public static class PayUrlMatcher implements UrlMatcher {
        @Override
        public boolean match(String url) {
            if (!checkDomain(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String path = uri.getPath();
                JSONObject params = UrlUtils.queryToJson(uri);
                if (params == null) {
                    return false;
                }
                return TextUtils.equals(path, PAY_PATH);
            }

            return false;
        }
    }

    /**
     * Serves an intercepted URL by returning its query parameters as a JSON string; the headers
     * come from HybridStringHelper.extractHeader.
     */
    public static class UrlResolver implements FeatureResponseProvider {
        @Override
        public String getResponseData(String url) {
            Uri uri = Uri.parse(url);
            JSONObject param = UrlUtils.queryToJson(uri);
            return param.toString();
        }

        @Override
        public String getResponseHeaders(String url) {
            return HybridStringHelper.extractHeader(this, url);
        }
    }
}
