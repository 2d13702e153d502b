/*
 * An OkHttp interceptor that merges a fixed set of device, app, account and device-id parameters
 * into each request before passing it on. For POST requests the parameters go into a form body
 * together with any existing form fields. Other requests, and POSTs whose body is non-empty and
 * not a form, get them as query parameters. The request's own values are put into the same Params
 * after the base values. Any exception while rebuilding is logged, and the original request
 * proceeds unchanged.
 */
package com.norlatix.common.signature;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.DeviceManager;
import com.norlatix.common.data.Params;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.account.AccountManager2;

import java.io.IOException;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加基础参数
 */
public final class BaseParamInterceptor implements Interceptor {
    private static final String LOG_TAG = "Norlatix_http_baseParam";

    /**
     * Each existing query parameter is moved into params and removed from the URL. Then every key
     * in params is written back as a query parameter, so the URL ends up with exactly one value
     * per key, the one params.get returns.
     */
    private Request addBaseQueryParams(Request request) {
        WalletLogger.debug(LOG_TAG, "create get request");
        Params params = buildBaseParams();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        for (int i = 0; i < url.querySize(); i++) {
            String key = url.queryParameterName(i);
            params.put(url.queryParameterName(i), url.queryParameterValue(i));
            builder.removeAllQueryParameters(key);
        }
        Set<String> keys = params.getMap().keySet();
        for (String key : keys) {
            // Values are written with toString, so a null value in Params throws here and ends in
            // the catch in intercept.
            builder.addQueryParameter(key, params.get(key).toString());
        }
        return request.newBuilder()
                .url(builder.build())
                .build();
    }

    /**
     * Merges the existing form fields into params and replaces the body with a new form body
     * holding all of them. Example: a POST with form a=1 becomes a POST whose form has the base
     * parameters plus a=1. contentLength may throw IOException, which is caught in intercept.
     */
    private Request addBaseFormParams(Request request) throws IOException {
        WalletLogger.debug(LOG_TAG, "create post request");
        Params params = buildBaseParams();
        RequestBody requestBody = request.body();
        // An empty non-form POST body is replaced by a form body holding only the base
        // parameters; one with content is kept and the base parameters go in the query.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            for (int i = 0; i < formBody.size(); i++) {
                params.put(formBody.name(i), formBody.value(i));
            }
        } else if (requestBody != null && requestBody.contentLength() != 0) {
            return addBaseQueryParams(request);
        }
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keys = params.getMap().keySet();
        for (String key : keys) {
            builder.add(key, params.get(key).toString());
        }
        return request.newBuilder()
                .post(builder.build())
                .build();
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            if (RequestUtils.isPost(request)) {
                request = addBaseFormParams(request);
            } else {
                request = addBaseQueryParams(request);
            }
        } catch (Exception e) {
            WalletLogger.debug(LOG_TAG, "create request failed", e);
        }
        return chain.proceed(request);
    }

    private Params buildBaseParams() {
        Params params = new Params();

        addCommonParams(params);

        return params;
    }

    /**
     * Values come from DeviceInfo, the app info, the account user id and the device manager. The
     * two ints and the boolean are boxed here and later sent through toString, so true becomes
     * "true".
     */
    private void addCommonParams(Params params) {
        WalletLogger.debug(LOG_TAG, "add base param");
        params.put("la", DeviceInfo.getLanguage());
        params.put("co", DeviceInfo.getCountry());
        params.put("package", DeviceInfo.getAppInfo().getPackageName());
        params.put("apkSign", DeviceInfo.getAppInfo().getApkSign());
        params.put("version", DeviceInfo.getAppInfo().getVersionName());
        params.put("versionCode", Integer.valueOf(DeviceInfo.getAppInfo().getVersionCode()));
        params.put("networkType", Integer.valueOf(DeviceInfo.getNetworkType()));
        params.put("networkMeter", Boolean.valueOf(DeviceInfo.isNetworkMetered()));
        params.put("userId", AccountManager2.getUserId());
        params.put("deviceId", DeviceManager.getInstance().getDeviceId());
    }

}
