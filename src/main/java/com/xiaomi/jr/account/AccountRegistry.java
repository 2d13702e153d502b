/*
 * Static, thread-safe map from account id to AccountInfo; registering an id again replaces its
 * earlier entry.
 */
package com.xiaomi.jr.account;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRegistry {
    private static final ConcurrentHashMap<String, AccountInfo> registry;

    static {
        registry = new ConcurrentHashMap<>();
    }

    public static void register(String id, String name, String suffix) {
        // fullName joins id and suffix, e.g. "a" and "_x" give "a_x".
        String fullName = id + suffix;
        AccountInfo info = new AccountInfo(id, name, fullName);
        registry.put(id, info);
    }

    public static void register(AccountInfo info) {
        registry.put(info.id, info);
    }

    public static AccountInfo find(String id) {
        return registry.get(id);
    }

    /**
     * Returns the map's live view, not a copy.
     */
    static Collection<AccountInfo> all() {
        return registry.values();
    }
}
