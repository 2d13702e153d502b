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
import com.syvonix.lib.applet.rest.model.FinStoreApp;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.net.SocketTimeoutException;

@Metadata(
    bv = {1, 0, 3},
    d1 = {"\0-\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0003\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00030\u00020\u0001J&\u0010\u0004\u001a\u00020\u00052\u0014\u0010\u0006\u001a\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00030\u00020\u00072\u0006\u0010\b\u001a\u00020\tH\u0016J4\u0010\n\u001a\u00020\u00052\u0014\u0010\u0006\u001a\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00030\u00020\u00072\u0014\u0010\u000b\u001a\u0010\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00030\u00020\fH\u0017\u00a8\u0006\r"},
    d2 = {"com/syvonix/lib/applet/sync/FinAppInfoManager$getAppletInfo$6", "Lcom/syvonix/lib/applet/externallib/retrofit2/Callback;", "Lcom/syvonix/lib/applet/rest/model/ApiResponse;", "Lcom/syvonix/lib/applet/rest/model/FinStoreApp;", "onFailure", "", "call", "Lcom/syvonix/lib/applet/externallib/retrofit2/Call;", "t", "", "onResponse", "response", "Lcom/syvonix/lib/applet/externallib/retrofit2/Response;", "finapplet_release"},
    k = 1,
    mv = {1, 1, 16}
)
public final class AppletInfoCallback implements Callback<ApiResponse<FinStoreApp>> {
    final FinAppInfoManager manager;
    final String appType;
    final FinApplet finApplet;
    final Function1 onSuccess;
    final Function1 onError;
    final Ref.ObjectRef urlRef;
    final Ref.ObjectRef descRef;
    final String appId;
    final Integer sequence;

    @Override
    public void onFailure(@NotNull Call<ApiResponse<FinStoreApp>> call, @NotNull Throwable t) {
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
    public void onResponse(@NotNull Call<ApiResponse<FinStoreApp>> call, @NotNull Response<ApiResponse<FinStoreApp>> response) {
        AnkoAsync.doAsync$default(this, null, new AppletInfoResponseHandler(this, response), 1, null);
    }

    AppletInfoCallback(FinAppInfoManager manager, String appType, FinApplet finApplet, Function1 onSuccess, Function1 onError, Ref.ObjectRef urlRef, Ref.ObjectRef descRef, String appId, Integer sequence) {
        this.manager = manager;
        this.appType = appType;
        this.finApplet = finApplet;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.urlRef = urlRef;
        this.descRef = descRef;
        this.appId = appId;
        this.sequence = sequence;
    }
}
