package com.norlatix.common.http;

import com.norlatix.common.data.HostManager;

import java.util.HashMap;
import java.util.Map;

public class ServiceCache {

    private static final Map<Class<?>, Object> cache = new HashMap<>();
    private static final Map<Class<?>, String> defaultHosts = new HashMap<>();

    public static <T> T getService(Class<T> service) {
        return getInstance(service);
    }

    /**
     * Uses the default host from ApiClient when the service is first created.
     */
    public static <T> T getInstance(Class<T> service) {
        // ApiClient moves to a new default host when it changes; a service made for the old one is
        // made again, so its calls follow.
        String host = HostManager.getApiHost();
        synchronized (ServiceCache.class) {
            String madeFor = defaultHosts.put(service, host);
            if (madeFor != null && !madeFor.equals(host)) {
                cache.remove(service);
            }
        }
        return getInstance(service, null);
    }

    /**
     * One instance per service class; the host only matters on first creation, later calls return
     * the cached instance whatever host is passed.
     */
    public static synchronized <T> T getInstance(Class<T> service, String host) {
        if (cache.containsKey(service)) {
            return service.cast(cache.get(service));
        }
        T instance = ApiClient.getClient(host).create(service);
        cache.put(service, instance);
        return instance;
    }
}
