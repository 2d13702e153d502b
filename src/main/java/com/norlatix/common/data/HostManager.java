/*
 * Chooses the server hosts used to build API, web, mobile and certification URLs. A static block
 * picks built-in hosts for the build flavor from BaseConfig. refreshHosts can later replace the
 * API and web hosts with ones served by the API host itself, cached in SharedPreferences for a
 * week. A non-null BaseConfig.apiHost() overrides both the API and certification hosts.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.xiaomi.jr.common.http.HttpResponse;
import com.xiaomi.jr.http.SimpleHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HostManager {
    private static final String TAG = "HostManager";

    public static final String KEY_API_HOST = "apiHost";
    public static final String KEY_WEB_HOST = "webHost";

    /**
     * Built-in hosts for the current build flavor; they are copied into the active fields below
     * and not changed afterwards.
     */
    private static String currentApiHost;
    private static String currentWebHost;
    private static String currentMobileHost;
    private static String currentScheme;
    private static String currentCertifyHost;

    /**
     * Hosts actually used to build URLs; only the API and web hosts can be replaced at runtime,
     * through setActiveHosts, which also sets hostsLoaded.
     */
    private static String activeApiHost;
    private static String activeWebHost;
    private static String activeMobileHost;
    private static String activeScheme;
    private static String activeCertifyHost;
    private static boolean hostsLoaded;

    private static final String PROD_SCHEME = "wallet";
    private static final String STAGING_SCHEME = "swalletweb";
    private static final String TEST_SCHEME = "swalletweb";
    private static final String PROD_API_HOST = "https://api.wallet.example";
    private static final String STAGING_API_HOST = "http://staging.api.wallet.example";
    private static final String TEST_API_HOST = "http://test.api.wallet.example";
    private static final String PROD_WEB_HOST = "https://www.wallet.example";
    private static final String STAGING_WEB_HOST = "http://staging.wallet.example";
    private static final String TEST_WEB_HOST = "http://test.wallet.example";
    private static final String PROD_M_HOST = "https://m.wallet.example";
    private static final String STAGING_M_HOST = "http://staging.m.wallet.example";

    public static final String STAGING_CERTIFY_HOST = "http://staging.certify.wallet.example";
    public static final String PROD_CERTIFY_HOST = "https://certify.wallet.example";
    public static final String CERTIFY_HOST_ALT = "https://certify.wallet.example";

    private static final String PREF_NAME = "host_setting";
    private static final String KEY_UPDATE_TIME = "updateTime";
    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int before
     * widening to long.
     */
    private static final long CACHE_TTL_MS = 7 * 24 * 60 * 60 * 1000;

    private static final String HOST_PATH = "host";

    static {
        // Staging is checked before test, so a build with both flags gets the staging hosts.
        if (BaseConfig.IS_STAGING) {
            currentApiHost = STAGING_API_HOST;
            currentScheme = STAGING_SCHEME;
            currentWebHost = STAGING_WEB_HOST;
            currentMobileHost = STAGING_M_HOST;
            currentCertifyHost = STAGING_CERTIFY_HOST;
        } else if (BaseConfig.IS_TEST) {
            currentApiHost = TEST_API_HOST;
            currentScheme = TEST_SCHEME;
            currentWebHost = TEST_WEB_HOST;
            currentCertifyHost = CERTIFY_HOST_ALT;
        } else {
            currentApiHost = PROD_API_HOST;
            currentScheme = PROD_SCHEME;
            currentWebHost = PROD_WEB_HOST;
            currentMobileHost = PROD_M_HOST;
            currentCertifyHost = CERTIFY_HOST_ALT;
        }
        activeApiHost = currentApiHost;
        activeWebHost = currentWebHost;
        activeMobileHost = currentMobileHost;
        activeScheme = currentScheme;
        activeCertifyHost = currentCertifyHost;
    }

    private HostManager() {
    }

    /**
     * Replaces only the API and web hosts; scheme, mobile and certification hosts keep their
     * built-in values.
     */
    private static void setActiveHosts(String apiHost, String webHost) {
        activeApiHost = apiHost;
        activeWebHost = webHost;
        hostsLoaded = true;
    }

    public static String getApiHost() {
        // A non-null BaseConfig.apiHost() takes precedence over whatever host is active.
        return BaseConfig.apiHost() != null ? BaseConfig.apiHost() : activeApiHost;
    }

    public static String buildCertifyUrl(String path) {
        return AppUtils.joinPath(getCertifyHost(), path);
    }

    public static String getCertifyHost() {
        // The same BaseConfig.apiHost() override applies here, so when it is set, certification
        // URLs go to that API host instead of activeCertifyHost.
        return BaseConfig.apiHost() != null ? BaseConfig.apiHost() : activeCertifyHost;
    }

    public static String buildApiUrl(String path) {
        return AppUtils.joinPath(getApiHost(), path);
    }

    public static String buildWebUrl(String path) {
        // Web URLs ignore the BaseConfig override and use the active web host.
        return AppUtils.joinPath(activeWebHost, path);
    }

    public static String getScheme() {
        return activeScheme;
    }

    /**
     * Uses the cached hosts if still fresh, otherwise fetches them from the server in the background.
     */
    public static synchronized void refreshHosts() {
        if (hostsLoaded) {
            return;
        }
        // Cached hosts are applied synchronously when valid and fresh; otherwise a thread fetches
        // them. If that fetch fails, hostsLoaded stays false, so the next call tries again.
        HostPair hostInfo = readCachedHosts();
        if (hostInfo != null) {
            HostManager.setActiveHosts(hostInfo.getApiHost(), hostInfo.getWebHost());
            return;
        }
        // Network work runs off the calling thread. Fetched hosts are cached before they are
        // activated, and until then URLs keep using the current hosts.
        new Thread(() -> {
            HostPair fetchedHosts = null;
            try {
                fetchedHosts = HostManager.fetchHosts();
            } catch (PaymentException e) {
                WalletLogger.debug(TAG, "failed to get server host", e);
            }
            if (fetchedHosts == null) {
                return;
            }
            HostManager.cacheHosts(fetchedHosts);
            HostManager.setActiveHosts(fetchedHosts.getApiHost(), fetchedHosts.getWebHost());
        }).start();
    }

    public static String buildMobileUrl(String path) {
        return AppUtils.joinPath(activeMobileHost, path);
    }

    /**
     * An entry is accepted only if both stored hosts pass UrlUtils.areValidUrls and the stored
     * time is within CACHE_TTL_MS of now. With no saved time, the default 0 makes the age equal to
     * the current epoch time, far above a week, so a never-written cache counts as stale.
     */
    private static synchronized HostPair readCachedHosts() {
        Context context = BundleActivator.getAppContext();
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String apiHost = pref.getString(KEY_API_HOST, "");
        String webHost = pref.getString(KEY_WEB_HOST, "");
        long updateTime = pref.getLong(KEY_UPDATE_TIME, 0);

        if (!UrlUtils.areValidUrls(new String[]{apiHost, webHost})) {
            return null;
        }

        if ((System.currentTimeMillis() - updateTime) > CACHE_TTL_MS) {
            return null;
        }

        return new HostPair(apiHost, webHost);
    }

    private static HostPair fetchHosts() throws PaymentException {
        // The host list is requested from the currently active or overridden API host.
        HttpResponse response = SimpleHttpRequest.getInstance().get(
                HostManager.buildApiUrl(HOST_PATH), null);
        // A null response, an unsuccessful response, a null body, a body that is not a JSON object
        // with both string keys, or hosts that fail URL validation each end in ServerException,
        // and the caller then keeps the current hosts.
        if (response == null || !response.success || response.body == null) {
            throw new ServerException("response is null");
        }
        String apiHost = null;
        String webHost = null;
        try {
            JSONObject result = new JSONObject(response.body);
            apiHost = result.getString(KEY_API_HOST);
            webHost = result.getString(KEY_WEB_HOST);
        } catch (JSONException e) {
            throw new ServerException(e);
        }
        if (!UrlUtils.areValidUrls(new String[]{apiHost, webHost})) {
            throw new ServerException();
        }
        return new HostPair(apiHost, webHost);
    }

    private static synchronized void cacheHosts(HostPair hostPair) {
        Context context = BundleActivator.getAppContext();
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_API_HOST, hostPair.getApiHost());
        editor.putString(KEY_WEB_HOST, hostPair.getWebHost());
        editor.putLong(KEY_UPDATE_TIME, System.currentTimeMillis());
        // apply() writes to disk in the background while the in-memory preferences see the new
        // values at once. The stored current time starts the one-week freshness window.
        editor.apply();
    }

    private static class HostPair {
        private final String apiHost;
        private final String webHost;

        public HostPair(String apiHost, String webHost) {
            this.apiHost = apiHost;
            this.webHost = webHost;
        }

        public String getApiHost() {
            return apiHost;
        }

        public String getWebHost() {
            return webHost;
        }
    }
}
