package com.xiaomi.jr.personaldata;

import com.xiaomi.jr.personaldata.provider.Provider;

import java.util.HashMap;
import java.util.Map;

/**
 * The upload service and, per data type, the collector of the app's data of that type.
 */
public class PersonalDataManager {

    /**
     * Collects the data of one type after a progress mark, as JSON; null when there is none.
     */
    public interface Collector {
        String collect(long sinceProgress);
    }

    private static Provider sProvider;
    private static final Map<Integer, Collector> sCollectors = new HashMap<>();

    /**
     * Set once by the app; while it is null, upload() does nothing.
     */
    public static void register(Provider provider) {
        sProvider = provider;
    }

    public static Provider getProvider() {
        return sProvider;
    }

    public static void registerCollector(int type, Collector collector) {
        // One collector per type; registering again for the same type replaces the earlier
        // collector.
        sCollectors.put(type, collector);
    }

    static Collector getCollector(int type) {
        return sCollectors.get(type);
    }
}
