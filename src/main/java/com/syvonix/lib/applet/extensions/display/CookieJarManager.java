package com.syvonix.lib.applet.extensions.display;

import com.syvonix.lib.applet.display.OkHttpExtensionsKt;

import java.util.HashSet;
import java.util.Set;

/** The applet process's cookies of the applets' requests. */
public final class CookieJarManager {

    private static final CookieJarManager INSTANCE = new CookieJarManager();

    /**
     * Ids already handled in this process. Entries are never removed, so each id clears at most
     * once per process.
     */
    private final Set<String> checkedAppIds = new HashSet<>();

    private CookieJarManager() {
    }

    public static CookieJarManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first start of an applet in this process begins without the cookies an earlier run of
     * it left in memory; the persisted ones load again with its first request.
     */
    public synchronized void checkClearCookie(String appId) {
        // Null or empty ids never clear. add returns false for an id seen before, which makes
        // later starts keep their cookies.
        if (appId == null || appId.isEmpty() || !checkedAppIds.add(appId)) {
            return;
        }
        OkHttpExtensionsKt.getCookieJar().clearCache(appId);
    }
}
