/*
 * Lazily creates MonitorApi and ConfigApi from the shared ClientHolder client and caches each one
 * in a static field. Each service is built on its first request and reused afterwards.
 */
package com.xiaomi.jr.scaffold;

import com.xiaomi.jr.http.ClientHolder;

/**
 * Provide a exchange point for services that used by multiple modules.
 */
public class ServiceLocator {

    private static MonitorApi apiService;
    private static ConfigApi accountService;

    public static MonitorApi getApiService() {
        // The cached instance is kept for the process lifetime, so it is not rebuilt if
        // ClientHolder later returns a different client.
        if (apiService == null) {
            apiService = ClientHolder.getClient().create(MonitorApi.class);
        }
        return apiService;
    }

    public static ConfigApi getAccountService() {
        if (accountService == null) {
            accountService = ClientHolder.getClient().create(ConfigApi.class);
        }
        return accountService;
    }


}
