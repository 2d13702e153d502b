package com.xiaomi.accountsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PackageUtils {
    public static boolean isPkgExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getPkgVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
