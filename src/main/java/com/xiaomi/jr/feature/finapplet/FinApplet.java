/*
 * Bridges a hybrid web-page call named startV2 to the applet SDK client so that a page can open a
 * mini-program. Host code must first call the static setters for the Application, the SDK key and
 * both secrets, because every instance reads those shared static fields. The first startV2
 * registers two store configurations and initializes the client asynchronously. Only the success
 * callback sets sInited and launches the applet, so a failed init is tried again on the next call.
 * Once the client is initialized, calls launch directly, and startV2 always returns an empty
 * response without waiting for the launch.
 */
package com.xiaomi.jr.feature.finapplet;

import android.app.Application;
import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import java.util.ArrayList;
import java.util.List;

@HybridFeature2("FinApplet")
public class FinApplet extends HybridPlugin {
    private static final String APM_SERVER_URL = "https://api.finclip.com";
    private static final String APM_SERVER_URL_V2 = "https://open.fdep.cn";
    private static final String API_SERVER_URL = "https://api.finclip.com";
    private static final String API_SERVER_URL_V2 = "https://open.fdep.cn";
    private static final String API_FINGERPRINT = "FC90288406F9D42DC60AEE6B044795CB71B28E532B3C89E158089EFEF238DE63";
    private static final String API_PREFIX = "/api/v1/mop/";
    private static Application sApplication;
    private static String sSdkKey;
    private static String sSdkSecret;
    private static String sSdkSecretV2;
    /**
     * Static, so one successful initialization covers all plugin instances; it is written only in
     * the init success callback.
     */
    private static boolean sInited = false;

    /**
     * Both store configs share sSdkKey, the API prefix, the fingerprint and the "SM" argument, and
     * differ only in secret (sSdkSecret vs sSdkSecretV2) and server, so an applet can be started
     * against either server.
     */
    private void initFinAppletSdkV2(FinCallback<Object> callback) {
        List<FinStoreConfig> configList = new ArrayList();
        configList.add(new FinStoreConfig(sSdkKey, sSdkSecret, "https://api.finclip.com", "https://api.finclip.com", "/api/v1/mop/", "FC90288406F9D42DC60AEE6B044795CB71B28E532B3C89E158089EFEF238DE63", "SM", false));
        configList.add(new FinStoreConfig(sSdkKey, sSdkSecretV2, "https://open.fdep.cn", "https://open.fdep.cn", "/api/v1/mop/", "FC90288406F9D42DC60AEE6B044795CB71B28E532B3C89E158089EFEF238DE63", "SM", false));
        FinAppConfig finAppConfig = new FinAppConfig.Builder().setFinStoreConfigs(configList).build();
        FinAppClient.INSTANCE.init(sApplication, finAppConfig, callback);
    }

    private static class AppletStartParams {
        @SerializedName("path")
        String path;
        @SerializedName("query")
        String query;
        @SerializedName("scene")
        String scene;

    }

    /**
     * Gson binds these fields from the call's JSON data; appId and apiServer go straight to
     * startApplet, and startParams may be absent.
     */
    private static class AppletRequest {
        @SerializedName("appId")
        String appId;
        @SerializedName("apiServer")
        String apiServer;
        @SerializedName("startParams")
        AppletStartParams startParams;

    }

    public static boolean isFinAppProcess(Context context) {
        return FinAppClient.INSTANCE.isFinAppProcess(context);
    }

    /**
     * Read by both init and startApplet, so it must be set before the first startV2.
     */
    public static void setApplication(Application application) {
        FinApplet.sApplication = application;
    }

    public static void setSdkKey(String sdkKey) {
        FinApplet.sSdkKey = sdkKey;
    }

    public static void setSdkSecret(String sdkSecret) {
        FinApplet.sSdkSecret = sdkSecret;
    }

    public static void setsSdkSecretV2(String sSdkSecretV2) {
        FinApplet.sSdkSecretV2 = sSdkSecretV2;
    }

    /**
     * Wraps startParams in SDK StartParams only when present and otherwise passes null, then
     * launches with sApplication as context; the request data must be non-null or this throws.
     */
    private void startFinAppletSdk(final HybridRequest<AppletRequest> request) {
        FinAppInfo.StartParams params = null;
        if (request.getData().startParams != null) {
            params = new FinAppInfo.StartParams(request.getData().startParams.path, request.getData().startParams.query, request.getData().startParams.scene);
        }
        FinAppClient.INSTANCE.getAppletApiManager().startApplet(sApplication, request.getData().apiServer, request.getData().appId, null, params, null);
    }

    @HybridMethod(paramClazz = AppletRequest.class)
    public HybridResponse startV2(final HybridRequest<AppletRequest> request) {
        if (!sInited) {
            initFinAppletSdkV2(new FinCallback<Object>() {
                @Override
                public void onError(int code, String msg) {
                    // sInited stays false here, so the next startV2 runs initialization again.
                    Utils.showToast(HybridUtils.getContext(request), "FinApplet sdk initialized failed: " + msg);
                }

                @Override
                public void onProgress(int progress, String message) {
                }

                @Override
                public void onSuccess(Object result) {
                    FinApplet.sInited = true;
                    FinApplet.this.startFinAppletSdk(request);
                }
            });
            // The launch, if any, happens later in onSuccess.
            return HybridResponse.EMPTY;
        }
        startFinAppletSdk(request);
        return HybridResponse.EMPTY;
    }
}
