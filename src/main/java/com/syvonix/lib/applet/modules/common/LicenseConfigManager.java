package com.syvonix.lib.applet.modules.common;

import android.app.Application;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.lib.applet.client.FinStoreConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The licence's API-server part for one store: loadConfig asks the licence service which API
 * servers the store's SDK key covers, and isApiUrlValid tells whether the store's own API server
 * is one of them (scheme and trailing slashes aside).
 */
public final class LicenseConfigManager {

    private final Application application;
    private final FinStoreConfig finStoreConfig;
    private volatile List<String> licensedApiUrls = Collections.emptyList();

    public LicenseConfigManager(Application application, FinStoreConfig finStoreConfig) {
        this.application = application;
        this.finStoreConfig = finStoreConfig;
    }

    public void loadConfig() {
        List<String> urls = FinoChatSDKCoreClient.getInstance().finoLicenseService()
                .getLicensedApiUrls(finStoreConfig.getSdkKey(), finStoreConfig.getSdkSecret());
        List<String> normalized = new ArrayList<>();
        // A null list from the licence service leaves no licensed server.
        if (urls != null) {
            for (String url : urls) {
                normalized.add(normalize(url));
            }
        }
        // The whole list is replaced in one write, so readers see the old list or the new one,
        // never a half-filled one.
        licensedApiUrls = normalized;
    }

    public boolean isApiUrlValid() {
        String apiServer = finStoreConfig.getApiServer();
        // Before loadConfig the list is empty, so this is false.
        return apiServer != null && licensedApiUrls.contains(normalize(apiServer));
    }

    private static String normalize(String url) {
        String host = url == null ? "" : url.trim().replaceFirst("^(?i)https?://", "");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host.toLowerCase(java.util.Locale.ROOT);
    }
}
