package com.syvonix.lib.applet.appinfo;

import android.annotation.SuppressLint;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.display.AnkoAsync;
import com.syvonix.lib.applet.display.NumberUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.FinStoreApp;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.net.SocketTimeoutException;

@Metadata(
    bv = {1, 0, 3},
    d1 = {"\u00001\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0003\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u0016\u0012\u0012\u0012\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00040\u00030\u00020\u0001J,\u0010\u0005\u001a\u00020\u00062\u001a\u0010\u0007\u001a\u0016\u0012\u0012\u0012\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00040\u00030\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0016J@\u0010\u000b\u001a\u00020\u00062\u001a\u0010\u0007\u001a\u0016\u0012\u0012\u0012\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00040\u00030\u00020\b2\u001a\u0010\f\u001a\u0016\u0012\u0012\u0012\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00040\u00030\u00020\rH\u0017\u00a8\u0006\u000e"},
    d2 = {"com/syvonix/lib/applet/sync/FinAppInfoManager$getAppletInfoV2$1", "Lcom/syvonix/lib/applet/externallib/retrofit2/Callback;", "Lcom/syvonix/lib/applet/rest/model/ApiResponse;", "Lcom/syvonix/lib/applet/rest/model/EncryptInfo;", "Lcom/syvonix/lib/applet/rest/model/FinStoreApp;", "onFailure", "", "call", "Lcom/syvonix/lib/applet/externallib/retrofit2/Call;", "t", "", "onResponse", "response", "Lcom/syvonix/lib/applet/externallib/retrofit2/Response;", "finapplet_release"},
    k = 1,
    mv = {1, 1, 16}
)
public final class EncryptedAppletInfoCallback implements Callback<ApiResponse<EncryptInfo<FinStoreApp>>> {
    final FinAppInfoManager manager;
    final String uuid;
    final String appType;
    final Function1 onError;
    final FinApplet finApplet;
    final Function1 onSuccess;
    final Ref.ObjectRef urlRef;
    final Ref.ObjectRef descRef;
    final String appId;
    final Integer sequence;

    @Override
    public void onFailure(@NotNull Call<ApiResponse<EncryptInfo<FinStoreApp>>> call, @NotNull Throwable t) {
        if (t instanceof SocketTimeoutException) {
            String localizedMessage = ((SocketTimeoutException) t).getLocalizedMessage();
            if (StringsKt.isBlank(localizedMessage)) {
                localizedMessage = "Socket timeout";
            }

            this.descRef.element = localizedMessage;
            String message = FinAppInfoManager.access$getApplication$p(this.manager).getString(R.string.fin_applet_launch_title_net_exception);
            this.onError.invoke(ApiError.Companion.withError(message));
        } else {
            String localizedMessage = t.getLocalizedMessage();
            if (localizedMessage == null) {
                localizedMessage = "";
            }

            this.descRef.element = localizedMessage;
            String message = FinAppInfoManager.access$getApplication$p(this.manager).getString(R.string.fin_applet_launch_title_net_exception);
            this.onError.invoke(ApiError.Companion.withError(message));
        }

        this.manager.recordAccessExceptionEvent(this.appId, "", NumberUtils.orDefault(this.sequence, -1).intValue(), this.appType, false, "", "", FinAppInfoManager.access$getFinStoreConfig$p(this.manager).getApiServer(), (String) this.urlRef.element, (String) this.descRef.element, System.currentTimeMillis());
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onResponse(@NotNull Call<ApiResponse<EncryptInfo<FinStoreApp>>> call, @NotNull Response<ApiResponse<EncryptInfo<FinStoreApp>>> response) {
        AnkoAsync.doAsync$default(this, null, new EncryptedAppletInfoResponseHandler(this, response), 1, null);
    }

    EncryptedAppletInfoCallback(FinAppInfoManager manager, String uuid, String appType, Function1 onError, FinApplet finApplet, Function1 onSuccess, Ref.ObjectRef urlRef, Ref.ObjectRef descRef, String appId, Integer sequence) {
        this.manager = manager;
        this.uuid = uuid;
        this.appType = appType;
        this.onError = onError;
        this.finApplet = finApplet;
        this.onSuccess = onSuccess;
        this.urlRef = urlRef;
        this.descRef = descRef;
        this.appId = appId;
        this.sequence = sequence;
    }
}
