/*
 * Keeps an ordered list of activities, newest last, shared through one static instance. Activities
 * are pushed as they appear and removed as they go. getTopActivity and findActivity read from the
 * end, so the newest match wins. finishAll finishes them newest first, empties the list and resets
 * scope. In debug mode, pushes are ignored until the first BaseActivity or activity from the app's
 * own packages arrives. Outside debug mode, every push is tracked.
 */
package com.xiaomi.jr.scaffold;

import android.app.Activity;

import com.xiaomi.jr.common.utils.Filter;
import com.xiaomi.jr.common.utils.UrlParams;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private final ArrayList<Activity> activities;
    /**
     * Latches to true on the first qualifying push and stays true until finishAll resets it, so
     * activities that come later are tracked whatever their package.
     */
    private boolean inAppScope;
    private static ActivityStack instance = new ActivityStack();

    public ActivityStack() {
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        if (!inAppScope) {
            String className = activity.getClass().getName();
            // 非debug时所有activity都加入；debug时从首个本应用的activity开始加入
            if (!UrlParams.sDebugMode
                    || activity instanceof BaseActivity
                    || className.startsWith("com.xiaomi.jr") || className.startsWith("com.xiaomi.loan")) {
                inAppScope = true;
            }
        }
        // The contains check keeps duplicates out, so pushing an activity that is already tracked
        // does not move it to the top.
        if (inAppScope && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public boolean isTracked(Activity activity) {
        return activities.contains(activity);
    }

    public void remove(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    public List<Activity> getActivities() {
        // Returns the backing list itself, so a caller that changes it changes the tracked stack.
        return activities;
    }

    public Activity getTopActivity() {
        Activity topActivity = null;
        if (activities.size() > 0) {
            topActivity = activities.get(activities.size() - 1);
        }
        return topActivity;
    }

    public Activity findActivity(Filter<Activity> filter) {
        if (filter == null) {
            return getTopActivity();
        }

        if (activities.size() > 0) {
            // Scans from the newest entry down and returns the first one the filter accepts, or
            // null if none match.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (filter.accept(activity)) {
                    return activity;
                }
            }
        }

        return null;
    }

    public void finishAll() {
        if (activities.size() > 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                activities.get(i).finish();
            }
            // The list is cleared only after every activity has been asked to finish.
            activities.clear();
        }
        // Resetting scope means that in debug mode the next push is gated again.
        inAppScope = false;
    }
}
