package com.syvonix.lib.applet.api.account_info;

import android.content.Context;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.api.SyncApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00182\u00020\u0001:\u0001\u0018B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006H\u0016\u00a2\u0006\u0002\u0010\bJ\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0002J\u0018\u0010\r\u001a\u00020\u00072\u0006\u0010\u000e\u001a\u00020\u00072\u0006\u0010\u000f\u001a\u00020\fH\u0002J\u0010\u0010\u0010\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0002J\u001c\u0010\u0011\u001a\u00020\u00122\u0012\u0010\u0013\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\n0\u0014H\u0002J\u001b\u0010\u0015\u001a\u0004\u0018\u00010\u00072\u0006\u0010\u000e\u001a\u00020\u00072\u0006\u0010\u000f\u001a\u00020\fH\u0096\u0002J'\u0010\u0015\u001a\u00020\n2\b\u0010\u000e\u001a\u0004\u0018\u00010\u00072\b\u0010\u000f\u001a\u0004\u0018\u00010\f2\b\u0010\u0016\u001a\u0004\u0018\u00010\u0017H\u0096\u0002\u00a8\u0006\u0019", d2 = {"Lcom/syvonix/lib/applet/api/account_info/AccountInfoModule;", "Lcom/syvonix/lib/applet/api/SyncApi;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "apis", "", "", "()[Ljava/lang/String;", "getAccountInfo", "", "miniProgramJson", "Lorg/json/JSONObject;", "getAccountInfoSync", "event", "param", "getOfflineAccountInfo", "getReleaseVersionAsync", "Ljava/lang/Thread;", "onResult", "Lkotlin/Function1;", "invoke", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AccountInfoModule
    extends SyncApi {

    static {
        new Companion(null);
    }

    public AccountInfoModule(@NotNull Context context) {
        super(context);
    }

    private final String getAccountInfoSync(String event, JSONObject param) throws JSONException {
        JSONObject resultJson = CallbackHandlerKt.apiOk(event);
        JSONObject data = new JSONObject();
        resultJson.put("data", data);
        JSONObject miniProgramJson = new JSONObject();
        data.put("miniProgram", miniProgramJson);
        if (FinAppDataSource.INSTANCE.isOfflineMode()) {
            this.getOfflineAccountInfo(miniProgramJson);
        } else {
            this.getAccountInfo(miniProgramJson);
        }
        return resultJson.toString();
    }

    private final void getOfflineAccountInfo(JSONObject miniProgramJson) throws JSONException {
        String offlineAccountInfoClass = FinAppDataSource.INSTANCE.getConfig().getOfflineAccountInfoClass();
        JSONObject accountInfo = null;
        OfflineAccountInfoProvider provider;
        if (offlineAccountInfoClass != null) {
            // The provider class is configured by the host app and created reflectively.
            try {
                Object instance = Class.forName(offlineAccountInfoClass).newInstance();
                provider = instance instanceof OfflineAccountInfoProvider ? (OfflineAccountInfoProvider) instance : null;
            } catch (Exception e) {
                e.printStackTrace();
                provider = null;
            }
        } else {
            provider = null;
        }

        if (provider != null) {
            accountInfo = provider.queryAccountInfo(FinAppDataSource.INSTANCE.getFinAppInfo());
        }

        if (accountInfo == null) {
            miniProgramJson.put("appId", "");
            miniProgramJson.put("envVersion", "");
            miniProgramJson.put("version", "");
        } else {
            miniProgramJson.put("appId", accountInfo.optString("appId"));
            miniProgramJson.put("envVersion", accountInfo.optString("envVersion"));
            miniProgramJson.put("version", accountInfo.optString("version"));
        }

    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"getAccountInfoSync"};
    }

    @Override
    @Nullable
    public String invoke(@NotNull String event, @NotNull JSONObject param) throws JSONException {
        if (event.equals("getAccountInfoSync")) {
            return this.getAccountInfoSync(event, param);
        }
        return null;
    }

    private final void getAccountInfo(JSONObject miniProgramJson) throws JSONException {
        String appId = FinAppDataSource.INSTANCE.getAppId();
        String version = "";
        miniProgramJson.put("appId", appId == null ? "" : appId);
        String appType = FinAppDataSource.INSTANCE.getFinAppInfo().getAppType();
        if (appType != null) {
            switch (appType) {
                case "remoteDebug":
                    miniProgramJson.put("envVersion", "develop");
                    break;
                case "review":
                    miniProgramJson.put("envVersion", "review");
                    break;
                case "development":
                    miniProgramJson.put("envVersion", "develop");
                    break;
                case "trial":
                    miniProgramJson.put("envVersion", "trial");
                    break;
                case "release":
                    miniProgramJson.put("envVersion", "release");
                    break;
                case "temporary":
                    miniProgramJson.put("envVersion", "develop");
                    break;
                default:
                    miniProgramJson.put("envVersion", "");
                    break;
            }
        } else {
            miniProgramJson.put("envVersion", "");
        }

        // Only released applets report their version.
        if ("release".equals(FinAppDataSource.INSTANCE.getFinAppInfo().getAppType())) {
            version = FinAppDataSource.INSTANCE.getFinAppInfo().getAppVersion();
        }
        miniProgramJson.put("version", version);
    }

    @Override
    public void invoke(@Nullable String event, @Nullable JSONObject param, @Nullable ICallback callback) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
