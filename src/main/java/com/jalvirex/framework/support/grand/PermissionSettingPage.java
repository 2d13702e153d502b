package com.jalvirex.framework.support.grand;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页，让用户手动开启被拒绝的权限
 */
public class PermissionSettingPage {
    private final Activity mActivity;

    public PermissionSettingPage(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens this package's app details page, where the user turns permissions on; mActivity must
     * not be null.
     */
    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
