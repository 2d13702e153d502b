package com.xiaomi.jr.account;

/**
 * The default user of the app, as seen through AccountManager2.
 */
public class UserManager {
    /**
     * One shared instance; the login state is always read live from AccountManager2.
     */
    private static final UserManager DEFAULT = new UserManager();

    public static UserManager getDefault() {
        return DEFAULT;
    }

    public boolean isLogin() {
        return AccountManager2.getInstance().isLogin();
    }
}
