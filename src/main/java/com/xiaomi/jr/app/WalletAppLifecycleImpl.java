/*
 * Lifecycle implementation that, on create, prepares accounts and a registered handler before the
 * parent startup, then adds the settings deeplink route and preference background styler, and last
 * checks signing. Release-signed apps continue; test-signed apps continue only on a debug device
 * whose build tags are test-keys; any other case logs and exits through MiFiAppController.
 */
package com.xiaomi.jr.app;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.xiaomi.jr.app.accounts.AccountSystemInitializer;
import com.xiaomi.jr.app.app.MiFiAppLifecycleImpl;
import com.xiaomi.jr.app.settings.DefaultBackgroundStyler;
import com.xiaomi.jr.app.settings.MiuiStyleSettingActivity;
import com.xiaomi.jr.app.settings.PreferenceBackgroundHelper;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.UrlConverter;
import com.xiaomi.jr.deeplink.DeeplinkConfig;
import com.xiaomi.jr.deeplink.DeeplinkPolicy;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

@Keep
public class WalletAppLifecycleImpl extends MiFiAppLifecycleImpl {
    private static final String TAG = "WalletAppLifecycleImpl";

    private static final String TAGS_RELEASE = "release-keys";
    private static final String TAGS_DEBUG = "test-keys";

    public WalletAppLifecycleImpl(Application application) {
        super(application);
    }

    private void configSettingsDeeplink() {
        Map<String, DeeplinkConfig.RouteBuilder> builders = new HashMap<>();
        // Runs when the settings target opens, recording a page view named by the more_settings
        // string and the settings activity's class name.
        DeeplinkPolicy.TargetProcessor processor = (caller, url, target) -> {
            SensorsTracker.getInstance().trackPage(
                    getApplication().getApplicationContext().getString(R.string.more_settings),
                    MiuiStyleSettingActivity.class.getCanonicalName());
        };
        // The route key is the converted settings URL, so links match its converted form; the
        // builder ignores the url and yields the same activity target each time.
        builders.put(UrlConverter.convertUrl(UrlConstants.MORE_SETTINGS_URL),
                url -> {
                    new Bundle();
                    return new DeeplinkPolicy.ActivityTarget(MiuiStyleSettingActivity.class, processor, null, null);
                });
        DeeplinkConfig.addSimpleRouteBuilders(builders);
    }

    private void exit() {
        Log.d(TAG, "invalid signature");
        MiFiAppController.get().exit();
    }

    @Override
    public void onCreate() {
        // Accounts and handler 116 are set up before super.onCreate, so the parent startup sees
        // them.
        AccountSystemInitializer.initAccounts(mApplication);
        HandlerRegistry.invoke(116, getApplication());
        super.onCreate();

        configSettingsDeeplink();
        PreferenceBackgroundHelper.setStyler(new DefaultBackgroundStyler());
        // Example: a test-signed app on a debug device with Build.TAGS "test-keys" passes; the
        // same app on a device tagged "release-keys" reaches exit.
        if (!AppInfoUtils2.isReleaseSigned(mApplication)) {
            if (AppInfoUtils2.isTestSigned(mApplication)) {
                if (DeviceUtils2.isDebugDevice() && TAGS_DEBUG.equals(Build.TAGS)) {
                    // ok
                } else {
                    exit();
                }
            } else {
                exit();
            }
        }
    }
}
