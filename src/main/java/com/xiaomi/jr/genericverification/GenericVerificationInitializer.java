/*
 * Configures the verification SDK and starts verification flows. init sets up logging, permission
 * texts and frequency rules, statistics flags and account registration. It also installs a new
 * GenericVerificationAdapter as provider, and a header provider and default deeplink route when
 * none exist. The two start methods differ only in the API-version flag. They authorize inside a
 * ThreadUtils task while a loading dialog shows, then hand off to
 * VerificationConfig.startVerification. init must run first, because doVerification casts the
 * current provider to GenericVerificationAdapter.
 */
package com.xiaomi.jr.genericverification;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.xiaomi.jr.account.AccountRegistry;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.DeviceInfoProvider;
import com.xiaomi.jr.common.utils.HeaderProviderHolder;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.deeplink.CustomDeeplinkHandler;
import com.xiaomi.jr.deeplink.DeeplinkConfig;
import com.xiaomi.jr.deeplink.DeeplinkPolicy;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.cert.config.CertConstants;
import com.xiaomi.jr.permission.PermissionFrequencyController;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.verification.LoadingDialog;
import com.xiaomi.jr.verification.VerificationCallback;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.verification.token.VerifyRequest;

import java.util.HashMap;
import java.util.Map;

public class GenericVerificationInitializer {

    public static void init(Context context, boolean enableStatistics) {
        // Logging is set up first
        MifiLog.enabled = true;
        MifiLog.init(context);

        // The permission manager is initialized with the application context rather than the
        // context passed in.
        PermissionManager.initialize(context.getApplicationContext());
        Map<String, String[]> groupMessages = new HashMap<>();
        // Each permission group maps to a two-element array: label first, rationale second.
        groupMessages.put("android.permission-group.LOCATION", new String[] {
                context.getString(R.string.gv_sdk_perm_location_label),
                context.getString(R.string.gv_sdk_perm_location_rationale)
        });
        groupMessages.put("android.permission-group.CAMERA", new String[] {
                context.getString(R.string.gv_sdk_perm_camera_label),
                context.getString(R.string.gv_sdk_perm_camera_rationale)
        });
        groupMessages.put("android.permission-group.STORAGE", new String[] {
                context.getString(R.string.gv_sdk_perm_storage_label),
                context.getString(R.string.gv_sdk_perm_storage_rationale)
        });
        PermissionUtils.setGroupMessages(groupMessages);
        String[] perms;
        // 如果是Android Q及以上系统，不申请读取设备信息权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
        }
        // Each requested permission gets a FaceVerify frequency config with the limits given here,
        // so on Q and later READ_PHONE_STATE gets none.
        for (String perm : perms) {
            PermissionFrequencyController.ensureConfig(context, "FaceVerify", perm, Long.MAX_VALUE, 0);
        }

        // Both statistics flags take the same enableStatistics value.
        FlagSettings.setFlags(enableStatistics, enableStatistics);
        AccountRegistry.register(CertConstants.baseUrl, "identity-api", null);
        // Every init installs a new adapter, which drops any authorization state held by an
        // earlier one.
        VerificationConfig.setProvider(new GenericVerificationAdapter());
        VerificationConfig.setEnabled(true);
        // A DeviceInfoProvider is installed only when the host app has not registered its own
        // header provider.
        if (HeaderProviderHolder.getProvider() == null) {
            HeaderProviderHolder.setProvider(new DeviceInfoProvider());
        }

        if (DeeplinkConfig.getDefaultRouteBuilder() == null) {
            // The handler treats the caller as a Context and opens the intent's url extra, passing
            // its fallback extra along.
            CustomDeeplinkHandler.Handler handler = (Object caller, Intent intent) -> {
                DeeplinkUtils.openExternalUrl((Context) caller, intent.getStringExtra("url"), intent.getStringExtra("fallback"));
            };
            // Every route name maps to the same custom target built around that handler.
            DeeplinkConfig.setDefaultRouteBuilder(name -> new DeeplinkPolicy.CustomTarget(handler, null, null));
        }
    }

    /**
     * Same flow as startVerification but with useV2Api false, so authorize, routing and commit use
     * the v3 endpoints.
     */
    public static void startSilentVerification(Activity activity,
                                               String pass,
                                               String scene,
                                               String partnerId,
                                               String data,
                                               String sign,
                                               VerificationCallback<VerifyRequest> callback) {
        doVerification(activity, pass, scene, partnerId, data, sign, callback, false);
    }

    /**
     * Passes useV2Api true, so all three adapter calls use the v2 endpoints.
     */
    public static void startVerification(Activity activity,
                                         String pass,
                                         String scene,
                                         String partnerId,
                                         String data,
                                         String sign,
                                         VerificationCallback<VerifyRequest> callback) {
        doVerification(activity, pass, scene, partnerId, data, sign, callback, true);
    }

    private static void doVerification(Activity activity,
                                       String pass,
                                       String scene,
                                       String partnerId,
                                       String data,
                                       String sign,
                                       VerificationCallback<VerifyRequest> callback,
                                       boolean useV2Api) {
        // Verification is enabled again before every start, not only in init.
        VerificationConfig.setEnabled(true);
        // authorize makes a synchronous HTTP call, so it runs inside the task given to
        // ThreadUtils.execute rather than directly on the caller.
        ThreadUtils.execute(() -> {
            LoadingDialog.show(activity, activity.getString(com.xiaomi.jr.verification.R.string.liveness_loading));
            // The activity must still be alive after authorization. A failed authorization or a
            // dead activity both dismiss the dialog and report "unauthorized" with a null result.
            if (((GenericVerificationAdapter) VerificationConfig.getProvider())
                    .authorize(activity, pass, scene, partnerId, data, useV2Api)
                    && ActivityStateChecker.isActivityAlive(activity)) {
                // A refused start dismisses the dialog and reports "start failed"; after a
                // successful start this method leaves the dialog alone.
                if (!VerificationConfig.startVerification(activity, scene, null, false, sign, callback)) {
                    LoadingDialog.dismiss();
                    callback.onResult(activity, null, "start failed");
                }
                return;
            }
            LoadingDialog.dismiss();
            callback.onResult(activity, null, "unauthorized");
        });
    }
}
