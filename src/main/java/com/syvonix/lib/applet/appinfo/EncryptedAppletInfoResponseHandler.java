/*
 * Handles one encrypted applet-info response, passed here by
 * EncryptedAppletInfoCallback.onResponse through AnkoAsync.doAsync. On a 2xx status, the
 * EncryptInfo payload is decrypted with the store's sdk secret. It is accepted only if the
 * decrypted uuid equals the uuid generated for this request. A match is converted to a FinApplet
 * and given the response hashcode before onSuccess. A mismatch reports an ApiError with status
 * 500. Non-2xx responses follow the same path as the plain handler:
 * AppletInfoResponseHandler.parseError builds the error, and the request URL and raw body go to
 * the shared refs and the access-exception recorder.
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
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.ApiResponseKt;
import com.syvonix.lib.applet.rest.model.DecryptInfo;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.FinStoreApp;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Same shape as the plain handler, but it is bound to EncryptedAppletInfoCallback, whose uuid
 * field carries the request's uuid.
 */
final class EncryptedAppletInfoResponseHandler extends Lambda<Unit> implements Function1<WeakRefHolder<EncryptedAppletInfoCallback>, Unit> {
    final EncryptedAppletInfoCallback callback;
    final Response response;

    /**
     * Reports through the callback's onSuccess or onError. It throws IOException only when reading
     * the error body fails.
     */
    public final void applyResponse(@NotNull WeakRefHolder<EncryptedAppletInfoCallback> receiver) throws java.io.IOException {
        // Starts as null, so the uuid-mismatch branch leaves no applet behind.
        FinApplet applet = null;
        if (this.response.isSuccessful()) {
            Object body = this.response.body();
            if (body == null) {
                Intrinsics.throwNpe();
            }

            ApiResponse response = (ApiResponse) body;
            EncryptInfo data = (EncryptInfo) response.getData();
            if (data != null) {
                // Decryption uses the same sdk secret that signed the request in
                // FinAppInfoManager, and FinStoreApp.class tells it what type the payload holds.
                DecryptInfo decryptInfo = data.decryptInfo(FinAppInfoManager.access$getFinStoreConfig$p(this.callback.manager).getSdkSecret(), FinStoreApp.class);
                // Intrinsics.areEqual is null-safe, so a decrypted payload with no uuid also
                // counts as a mismatch.
                if (Intrinsics.areEqual(decryptInfo.getUuid(), this.callback.uuid)) {
                    Object appData = decryptInfo.getData();
                    if (appData == null) {
                        Intrinsics.throwNpe();
                    }

                    FinStoreApp storeApp = (FinStoreApp) appData;
                    AppletStore appletStore = FinAppInfoManager.access$getStoreManager(this.callback.manager).getAppletStore();
                    // Unlike the plain handler, a null result from toFinApplet is kept as null,
                    // not replaced by the caller's applet.
                    applet = storeApp.toFinApplet(appletStore, this.callback.appType, FinAppInfoManager.access$getFinStoreConfig$p(this.callback.manager).getApiServer(), response.getHashcode());
                } else {
                    ApiError apiError = new ApiError("数据解密失败", "数据解密失败");
                    // The status is fixed at 500 here, whatever the real HTTP status was, so
                    // listeners see a server-side style failure.
                    apiError.setHttpStatusCode(500);
                    this.callback.onError.invoke(apiError);
                }
            } else {
                // No encrypted data at all means the caller's existing applet is reused.
                applet = this.callback.finApplet;
            }

            if (applet != null) {
                // Stamps the wrapper's hashcode so the next call's latestHashcode matches this
                // response.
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
                // The body can be read only once; the string is kept for both parseError and
                // descRef.
                errorBodyString = errorBody.string();
            } else {
                errorBodyString = null;
            }

            // Shares parseError with the plain handler, so an unparsable body becomes ApiError("",
            // "") tagged with this status code.
            ApiError apiError = AppletInfoResponseHandler.parseError(errorBodyString, code);
            ApiResponseKt.getResponseError(errorBodyString);
            this.callback.onError.invoke(apiError);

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

            // Overwrites the apiServer-plus-path placeholder with the URL actually requested, or
            // "" when it cannot be found.
            this.callback.urlRef.element = urlStr == null ? "" : urlStr;
            this.callback.descRef.element = errorBodyString == null ? "" : errorBodyString;
            // Recorded after onError; events are only kept for the "release" app type.
            this.callback.manager.recordAccessExceptionEvent(this.callback.appId, "", NumberUtils.orDefault(this.callback.sequence, -1).intValue(), this.callback.appType, false, "", "", FinAppInfoManager.access$getFinStoreConfig$p(this.callback.manager).getApiServer(), (String) this.callback.urlRef.element, (String) this.callback.descRef.element, System.currentTimeMillis());
        }

    }

    @Override
    public Unit invoke(WeakRefHolder<EncryptedAppletInfoCallback> receiver) {
        // Checked IOException is wrapped because Function1.invoke cannot declare it.
        try {
            applyResponse(receiver);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return Unit.INSTANCE;
    }

    EncryptedAppletInfoResponseHandler(EncryptedAppletInfoCallback callback, Response response) {
        super(1);
        this.callback = callback;
        this.response = response;
    }
}
