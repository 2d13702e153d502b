/*
 * Exposes returnResult, a synchronous hybrid method that passes the request's string data straight
 * to the callback registered with the request. It also provides a URL matcher and a response
 * provider for the intercepted one-click bind result URL. CallbackUrlMatcher accepts only
 * intercept URLs whose path equals RESULT_PATH. UrlResultParser then turns the query string of
 * that URL into a JSON string for the response data, and extracts headers from the same URL.
 */
package com.norlatix.bindcard.feature;

import android.net.Uri;

import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.hybrid.HybridFeature;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridStringHelper;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.UrlFeatureInterceptor;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONObject;

/**
 * 一键绑卡
 */
@HybridFeature2("OneClickBindCard")
public class OneClickBindCard extends HybridPlugin {
    private static final String TAG = "OneClickBindCard";
    /**
     * CallbackUrlMatcher compares this against the parsed path only, so a matching URL may carry
     * any query string; UrlResultParser reads that query string.
     */
    private static final String RESULT_PATH = "/intercept/bindcard/oneClickBind/callback";

    @HybridMethod(mode = HybridFeature.Mode.SYNC, paramClazz = String.class)
    public HybridResponse returnResult(HybridRequest<String> request) {
        WalletLogger.debug(TAG, "return result executed");
        // The data is forwarded unchanged. The EMPTY response means the synchronous call itself
        // returns no payload.
        HybridUtils.invokeCallback(request, 4, request.getData(), null);
        return HybridResponse.EMPTY;
    }

    public static class CallbackUrlMatcher implements UrlFeatureInterceptor.UrlMatcher {

        @Override
        public boolean match(String url) {
            // This cheap prefilter means Uri.parse runs only for URLs that UrlUtils treats as
            // intercept URLs.
            if (!UrlUtils.isInterceptUrl(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            return RESULT_PATH.equals(path);
        }
    }

    public static class UrlResultParser implements UrlFeatureInterceptor.FeatureResponseProvider {

        @Override
        public String getResponseHeaders(String url) {
            return HybridStringHelper.extractHeader(this, url);
        }

        @Override
        public String getResponseData(String url) {
            JSONObject jsonObj = UrlUtils.queryToJson(Uri.parse(url));
            // A null from queryToJson becomes an empty string, so the interceptor never receives
            // null as response data.
            return jsonObj == null ? "" : jsonObj.toString();
        }
    }
}
