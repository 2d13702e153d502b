// Stand-in for the MIUI analytics SDK's AndroidUtils.
package com.xiaomi.analytics.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;

public class AndroidUtils {
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    @SuppressWarnings("deprecation")
    public static Signature[] getApkSignatures(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        return info != null ? info.signatures : null;
    }
}
