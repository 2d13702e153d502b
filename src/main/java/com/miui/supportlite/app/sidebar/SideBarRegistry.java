/*
 * Static holder for the side bar provider and the activity list that the other side bar code
 * reads. Both stay null until set, and the list is kept by reference, so later changes to it are
 * seen here.
 */
package com.miui.supportlite.app.sidebar;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class SideBarRegistry {

    private static SideBarProvider provider;
    private static List<Activity> activityStack;

    public static void setProvider(SideBarProvider provider) {
        SideBarRegistry.provider = provider;
    }

    public static SideBarProvider getProvider() {
        return provider;
    }

    public static void setActivityStack(List<Activity> activityStack) {
        SideBarRegistry.activityStack = activityStack;
    }

    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Whitelist entries are compared with fully qualified activity class names.
     */
    public interface SideBarProvider {
        View createSideBarView(Activity activity);
        boolean isEnabled();
        List<String> getWhitelist();
    }
}
