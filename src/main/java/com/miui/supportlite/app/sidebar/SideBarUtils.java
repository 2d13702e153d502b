/*
 * Decides when the side bar applies: a provider must be registered and enabled, the activity's
 * class name must be whitelisted, and its window must be at least 600 dp wide.
 * hasWhitelistedResolver separately checks whether an intent would open a whitelisted activity.
 */
package com.miui.supportlite.app.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.xiaomi.jr.common.utils.DensityUtils;

import java.util.List;

public class SideBarUtils {

    public static boolean hasWhitelistedResolver(Context packageContext, Intent intent) {
        SideBarRegistry.SideBarProvider provider = SideBarRegistry.getProvider();
        PackageManager packageManager = packageContext.getPackageManager();

        // Flags 0 request every matching activity; an empty result yields false.
        List<ResolveInfo> resolvers = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolvers) {
            if (provider.getWhitelist().contains(resolveInfo.activityInfo.name)) {
                return true;
            }
        }

        return false;
    }

    public static boolean shouldShowSideBar(Activity activity) {
        if (SideBarRegistry.getProvider() == null) {
            return false;
        }
        // The null check above lets a missing provider simply disable the side bar instead of
        // throwing.
        return SideBarRegistry.getProvider().isEnabled()
                && SideBarRegistry.getProvider().getWhitelist().contains(activity.getClass().getName())
                && isWideEnough(activity);
    }

    public static boolean isWideEnough(Activity activity) {
        // Before the first layout the decor width is 0, so this returns false at that point; a
        // width converting to 599 dp fails and 600 dp passes.
        int width = DensityUtils.pxToDp(activity, activity.getWindow().getDecorView().getWidth());
        return width >= 600;
    }

}
