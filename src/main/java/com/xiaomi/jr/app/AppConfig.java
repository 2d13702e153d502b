package com.xiaomi.jr.app;

/**
 * Build switches of the app.
 */
public class AppConfig {
    /**
     * A debug build on a debug device may ask for login at start; off in this build.
     */
    public static final boolean LOGIN_ON_START = false;
}
