package com.norlatix.common.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norlatix.core.runtime.BundleActivator;

/**
 * The icons of the payment notices: the app's own icon, large and small.
 */
public final class NotificationIconConfig {
    private static final NotificationIconConfig INSTANCE = new NotificationIconConfig();

    private NotificationIconConfig() {
    }

    public static NotificationIconConfig getInstance() {
        return INSTANCE;
    }

    public Drawable getLargeIcon() {
        Context context = BundleActivator.getAppContext();
        // With no app context there is no large icon.
        return context == null ? null : context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public int getSmallIconId() {
        Context context = BundleActivator.getAppContext();
        // With no app context a platform drawable stands in, so a notice still has a small icon.
        return context == null ? android.R.drawable.stat_notify_more : context.getApplicationInfo().icon;
    }
}
