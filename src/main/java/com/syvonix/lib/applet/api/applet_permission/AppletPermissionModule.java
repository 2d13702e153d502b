package com.syvonix.lib.applet.api.applet_permission;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager;
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean;
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeSettingActivity;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u00192\u00020\u0001:\u0001\u0019B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006H\u0016\u00a2\u0006\u0002\u0010\bJ \u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0002J \u0010\u0010\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0002J!\u0010\u0011\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0096\u0002J,\u0010\u0012\u001a\u00020\n2\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u00142\b\u0010\u0016\u001a\u0004\u0018\u00010\u00172\b\u0010\u000e\u001a\u0004\u0018\u00010\u000fH\u0016J \u0010\u0018\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0002\u00a8\u0006\u001a", d2 = {"Lcom/syvonix/lib/applet/api/applet_permission/AppletPermissionModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "apis", "", "", "()[Ljava/lang/String;", "authorize", "", "event", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "getSetting", "invoke", "onActivityResult", "requestCode", "", "resultCode", "data", "Landroid/content/Intent;", "openSetting", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AppletPermissionModule
    extends BaseApi {

    static {
        new Companion(null);
    }

    public AppletPermissionModule(@NotNull Context context) {
        super(context);
    }

    private final void authorize(String event, JSONObject param, ICallback callback) {
        String scope = param.optString("scope");
        AppletScopeManager manager = new AppletScopeManager(this.getContext(),
                FinAppDataSource.INSTANCE.getFinAppInfo().getAppId());
        Context context = this.getContext();
        AppletScopeBean scopeBean = manager.isScopeValid(context, scope);
        if (scopeBean == null) {
            CallbackHandlerKt.invalidScope(callback, event);
            return;
        }
        manager.requestScope(scopeBean, new AuthorizeCallback(callback, event));
    }

    private final void getSetting(String event, JSONObject param, ICallback callback) {
        try {
            List<AppletScopeBean> appletScopeList = new AppletScopeManager(this.getContext(),
                    FinAppDataSource.INSTANCE.getFinAppInfo().getAppId()).getAppletScopeList();
            JSONObject authSetting = new JSONObject();
            for (AppletScopeBean bean : appletScopeList) {
                authSetting.put(bean.getScope(), bean.getEnable());
            }
            JSONObject result = CallbackHandlerKt.apiOk(event);
            result.put("authSetting", authSetting);
            callback.onSuccess(result);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private final void openSetting(String event, JSONObject param, ICallback callback) {
        callback.startActivityForResult(new Intent(this.getContext(), AppletScopeSettingActivity.class), 1024);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"openSetting", "getSetting", "authorize"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        int hashCode = event.hashCode();
        if (hashCode != -1272165862) {
            if (hashCode != 1475610601) {
                if (hashCode == 1789114534 && event.equals("openSetting")) {
                    this.openSetting(event, param, callback);
                }
            } else if (event.equals("authorize")) {
                this.authorize(event, param, callback);
            }
        } else if (event.equals("getSetting")) {
            this.getSetting(event, param, callback);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable ICallback callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        if (requestCode == 1024 && callback != null) {
            this.getSetting("openSetting", new JSONObject(), callback);
        }

    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
