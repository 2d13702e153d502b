package com.xiaomi.jr.account;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map from id to account info, safe for concurrent put and get.
 */
public class AccountRegistry {
    private static final ConcurrentHashMap<String, AccountInfo2> registry;

    static {
        registry = new ConcurrentHashMap<>();
    }

    public static void register(String id, String name, String suffix) {
        // Full name is id followed by suffix, e.g. "42" and "@x" give "42@x".
        String fullName = id + suffix;
        AccountInfo2 info2 = new AccountInfo2(id, name, fullName);
        // Registering an existing id replaces its earlier entry.
        registry.put(id, info2);
    }

    public static void register(AccountInfo2 info2) {
        registry.put(info2.id, info2);
    }

    public static AccountInfo2 find(String id) {
        return registry.get(id);
    }

    static Collection<AccountInfo2> all() {
        // Live view of the map: later registrations show through it.
        return registry.values();
    }
}
