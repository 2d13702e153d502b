/*
 * Builds DataRequest objects for network calls: plain, config, HTTP and session requests. Most
 * builders optionally fill in common device and app parameters through addCommonParams. Session
 * builders add userId, the session token and a deviceId when one is non-empty. Some builders then
 * pass the request to a static interceptor that may return a replacement. The interceptor is
 * shared by every call, so it must be set before building any request it should affect. The wrap
 * and decorate helpers put cache writing or cache reading around an existing request.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.error.AccountException;
import com.norlatix.common.interceptor.DataInterceptor;

public class RequestFactory {

    /**
     * A null value means no interception. Only createRequest, createRequest2 and the four-argument
     * createSessionRequest consult it.
     */
    private static DataInterceptor interceptor;

    private RequestFactory() {

    }

    /**
     * Differs from createSessionRequest in four ways: it passes false as a third HttpRequest
     * argument, always adds common parameters, takes deviceId from DeviceManager instead of
     * SessionParams, and never calls the interceptor.
     */
    public static DataRequest createSessionRequest2(String url, Session session) throws AccountException {
        DataRequest req = new HttpRequest(session.getContext(), url, false);
        addCommonParams(session.getContext(), req);
        Params params = req.getParams();
        params.put("userId", session.getUserId());
        params.put("session", session.getSessionToken());
        String deviceId = DeviceManager.getSessionDeviceId(session);
        // TextUtils.isEmpty is true for both null and "", so in either case the deviceId key is
        // left out rather than sent blank.
        if (!TextUtils.isEmpty(deviceId))
            params.put("deviceId", deviceId);
        return req;
    }

    /**
     * Intercept the request for processing.
     *
     * @see DataInterceptor
     */
    public static void setInterceptor(DataInterceptor interceptor) {
        RequestFactory.interceptor = interceptor;
    }

    public static DataRequest createRequest(Context context, String path) {
        return createRequest(context, path, false);
    }

    /**
     * Create request.
     *
     * @param addCommon adds the common parameters if {@code true}
     * @param path    the request url
     * @return the intercepted request, or {@link PlainRequest}
     */
    public static DataRequest createRequest(Context context, String path, boolean addCommon) {
        PlainRequest request = new PlainRequest(path);
        if (addCommon) {
            addCommonParams(context, request);
        }
        // An interceptor returning null keeps the original request, so an interceptor can decline
        // a single request. For example, with no interceptor set, the PlainRequest is returned as
        // built.
        DataRequest response = null;
        if (interceptor != null) {
            response = interceptor.intercept(request);
        }
        return response != null ? response : request;
    }

    /**
     * @see HttpRequest.SessionParams
     */
    public static DataRequest createSessionRequest(String path, Session session) throws AccountException {
        // Goes through the three-argument overload, which passes addCommon as true, so common
        // parameters are always added on this path.
        return createSessionRequest(session.getContext(), path, HttpRequest.SessionParams.of(session));
    }

    /**
     * This request is never offered to the interceptor.
     */
    public static DataRequest createHttpRequest(Context context, String path) throws AccountException {
        HttpRequest request = new HttpRequest(context, path, false);
        addCommonParams(context, request);
        return request;
    }

    /**
     * Create a session request, which will add the common parameters and
     * extra parameters as below:
     * <ul>
     * <li>userId: user id</li>
     * <li>session: session token</li>
     * <li>deviceId: device id, if present</li>
     * </ul>
     */
    public static DataRequest createSessionRequest(Context context, String path,
    HttpRequest.SessionParams params) throws AccountException {
        return createSessionRequest(context, path, params, true);
    }

    public static DataRequest createSessionRequest(Context context, String path,
    HttpRequest.SessionParams params, boolean addCommon) throws AccountException {
        // Uses the two-argument HttpRequest constructor, unlike createHttpRequest and
        // createSessionRequest2.
        DataRequest request = new HttpRequest(context, path);
        if (addCommon) addCommonParams(context.getApplicationContext(), request);
        Params ps = request.getParams();
        ps.put("userId", params.getUserId());
        ps.put("session", params.getSessionToken());
        String deviceId = params.getDeviceId();
        if (!TextUtils.isEmpty(deviceId))
            ps.put("deviceId", deviceId);

        // Interception runs after the session parameters are added, so the interceptor sees
        // userId, session and any deviceId on the request.
        if (interceptor != null) {
            DataRequest interceptedRequest = interceptor.intercept(request);
            return interceptedRequest != null ? interceptedRequest : request;
        }

        return request;
    }

    public static DataRequest createRequest2(Context context, String fullUrl,
                                             boolean addCommon) {
        // Follows the same flow as createRequest but builds a ConfigRequest from a full URL
        // instead of a PlainRequest from a path.
        ConfigRequest request = new ConfigRequest(fullUrl);
        if (addCommon) {
            addCommonParams(context, request);
        }
        DataRequest response = null;
        if (interceptor != null) {
            response = interceptor.intercept(request);
        }
        return response != null ? response : request;
    }


    /**
     * The wrap methods return a CacheWriteRequest around the delegate, and the decorate methods a
     * CacheReadRequest. No wrapper is offered to the interceptor.
     */
    public static DataRequest wrapWithSession(DataRequest requestDelegate, Session session) {
        return new CacheWriteRequest(requestDelegate, session);
    }

    public static DataRequest wrapWithContext(DataRequest requestDelegate, Context context) {
        return new CacheWriteRequest(requestDelegate, context);
    }

    public static DataRequest decorateWithSession(DataRequest requestDelegate, Session session) {
        return new CacheReadRequest(requestDelegate, session);
    }

    public static DataRequest decorateWithContext(DataRequest requestDelegate, Context context) {
        return new CacheReadRequest(requestDelegate, context);
    }

    /**
     * Puts eight keys into the request's Params, read from DeviceInfo at build time, so they
     * reflect the device and network state when the request is created. versionCode and
     * networkType are boxed as Integer and networkMeter as Boolean.
     */
    private static void addCommonParams(Context context, DataRequest request) {
        Params params = request.getParams();
        params.put("la", DeviceInfo.getLanguage());
        params.put("co", DeviceInfo.getCountry());
        params.put("package", DeviceInfo.getAppInfo().getPackageName());
        params.put("apkSign", DeviceInfo.getAppInfo().getApkSign());
        params.put("version", DeviceInfo.getAppInfo().getVersionName());
        params.put("versionCode", Integer.valueOf(DeviceInfo.getAppInfo().getVersionCode()));
        params.put("networkType", Integer.valueOf(DeviceInfo.getNetworkType()));
        params.put("networkMeter", Boolean.valueOf(DeviceInfo.isNetworkMetered()));
    }
}
