package com.norlatix.sdk.app;

import com.norlatix.sdk.INorlatixAccountProvider;

/**
 * The account provider of the app that opened the payment web page.
 */
public final class AccountProviderHolder {
    /**
     * Guarded by the class lock. Null until the first set call, and the last set wins.
     */
    private static INorlatixAccountProvider sProvider;

    private AccountProviderHolder() {
    }

    public static synchronized void set(INorlatixAccountProvider provider) {
        sProvider = provider;
    }

    public static synchronized INorlatixAccountProvider get() {
        return sProvider;
    }
}
