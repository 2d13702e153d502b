package com.xiaomi.accountsdk.utils;

import android.content.Context;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class SystemXiaomiAccountPackageName {
    static final String[] CANDIDATES = {"com.xiaomi.account", "com.xiaomi.xmsf"};

    /** The installed package of the system Xiaomi account, or null. */
    public static String getValid(Context context) {
        for (String name : CANDIDATES) {
            if (PackageUtils.isPkgExist(context, name)) {
                return name;
            }
        }
        return null;
    }
}
