package com.xiaomi.jr.common;

/**
 * Two process-wide flags with no synchronization; the last setFlags call wins.
 */
public class FlagSettings {
    public static boolean firstFlag;
    public static boolean secondFlag;
    // Login with the app's own account even where the system account isn't supported.
    public static boolean forceLocalAccount;
    public static void setFlags(boolean let1, boolean let2) {
        firstFlag = let1;
        secondFlag = let2;
    }
}
