/*
 * Turns one plain applet-info HTTP response into a result: AppletInfoCallback.onResponse passes
 * the Retrofit response here through AnkoAsync.doAsync. On a 2xx status, a FinApplet is built from
 * the response data, or the caller's existing applet is reused. Either way it is stamped with the
 * response hashcode and passed to onSuccess. On any other status, the error body is parsed into an
 * ApiError for onError. The real request URL and the raw error text are then written into the
 * callback's shared refs and recorded as an access-exception event. parseError is also used by the
 * encrypted handler.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.filestore.AppletStore;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.display.WeakRefHolder;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.FinStoreApp;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Function1 over the WeakRefHolder that doAsync supplies; everything it acts on comes from the
 * captured callback and response, not from the receiver.
 */
final class AppletInfoResponseHandler extends Lambda<Unit> implements Function1<WeakRefHolder<AppletInfoCallback>, Unit> {
    final AppletInfoCallback callback;
    final Response response;

    /**
     * Reads the response and reports through the callback's onSuccess or onError. It throws
     * IOException only when reading the error body fails.
     */
    public final void applyResponse(@NotNull WeakRefHolder<AppletInfoCallback> receiver) throws java.io.IOException {
        if (this.response.isSuccessful()) {
            Object body = this.response.body();
            // A successful response with an empty body ends in a NullPointerException here rather
            // than in onError.
            if (body == null) {
                Intrinsics.throwNpe();
            }

            ApiResponse response = (ApiResponse) body;
            FinStoreApp data = (FinStoreApp) response.getData();
            FinApplet applet;
            // Server data wins when it converts; a null data field or a null conversion falls back
            // to the applet the caller passed to getAppletInfo.
            if (data != null) {
                AppletStore appletStore = FinAppInfoManager.access$getStoreManager(this.callback.manager).getAppletStore();
                applet = data.toFinApplet(appletStore, this.callback.appType, FinAppInfoManager.access$getFinStoreConfig$p(this.callback.manager).getApiServer(), response.getHashcode());
                if (applet == null) {
                    applet = this.callback.finApplet;
                }
            } else {
                applet = this.callback.finApplet;
            }

            if (applet != null) {
                // The hashcode is set even on the fallback applet, so the next request that reads
                // finApplet.getHashcode() as latestHashcode sends the newest value.
                applet.setHashcode(response.getHashcode());
            }

            if (applet == null) {
                Intrinsics.throwNpe();
            }
            this.callback.onSuccess.invoke(applet);
        } else {
            int code = this.response.code();
            ResponseBody errorBody = this.response.errorBody();
            String errorBodyString;
            if (errorBody != null) {
                // ResponseBody.string() consumes the body, so it is read once here and the same
                // string serves both the ApiError parse and descRef.
                errorBodyString = errorBody.string();
            } else {
                errorBodyString = null;
            }

            // onError runs before the URL and description are gathered, so the listener never
            // waits on event recording.
            this.callback.onError.invoke(parseError(errorBodyString, code));

            String urlStr = null;
            okhttp3.Response rawResponse = this.response.raw();
            if (rawResponse != null) {
                Request request = rawResponse.request();
                if (request != null) {
                    HttpUrl httpUrl = request.url();
                    if (httpUrl != null) {
                        urlStr = httpUrl.toString();
                    }
                }
            }

            // Replaces the apiServer-plus-path placeholder that enqueueCall seeded with the URL
            // actually requested, or "" if any link of raw, request or url is missing.
            this.callback.urlRef.element = urlStr == null ? "" : urlStr;
            this.callback.descRef.element = errorBodyString == null ? "" : errorBodyString;
            // A null sequence goes through orDefault with -1; recordAccessExceptionEvent drops the
            // event unless appType is "release".
            this.callback.manager.recordAccessExceptionEvent(this.callback.appId, "", NumberUtils.orDefault(this.callback.sequence, -1).intValue(), this.callback.appType, false, "", "", FinAppInfoManager.access$getFinStoreConfig$p(this.callback.manager).getApiServer(), (String) this.callback.urlRef.element, (String) this.callback.descRef.element, System.currentTimeMillis());
        }

    }

    @Override
    public Unit invoke(WeakRefHolder<AppletInfoCallback> receiver) {
        // Function1.invoke cannot declare checked exceptions, so an IOException from reading the
        // error body is rethrown unchecked.
        try {
            applyResponse(receiver);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return Unit.INSTANCE;
    }

    /** The ApiError of a non-2xx body, tagged with its HTTP status; an empty one when the body is not one. */
    static ApiError parseError(String errorBodyString, int code) {
        ApiError apiError;
        // Gson returns null for a null string and throws JsonSyntaxException, a RuntimeException,
        // for malformed text; both end in the fallback below.
        try {
            apiError = CommonKt.getGSon().fromJson(errorBodyString, ApiError.class);
        } catch (RuntimeException e) {
            apiError = null;
        }
        // Example: status 502 with body "Bad Gateway" fails to parse, so the caller gets
        // ApiError("", "") carrying status 502.
        if (apiError == null) {
            apiError = new ApiError("", "");
        }
        apiError.setHttpStatusCode(code);
        return apiError;
    }

    AppletInfoResponseHandler(AppletInfoCallback callback, Response response) {
        super(1);
        this.callback = callback;
        this.response = response;
    }
}
