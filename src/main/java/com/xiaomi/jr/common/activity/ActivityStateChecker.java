/*
 * Decides whether an Activity is still usable through a static, replaceable Checker, whose default
 * rejects null, finishing or destroyed activities.
 */
package com.xiaomi.jr.common.activity;

import android.app.Activity;
import android.os.Build;

public class ActivityStateChecker {
    private static Checker checker = new DefaultChecker();

    /**
     * The class needs an accessible no-argument constructor; if creating it fails, the stack trace
     * is printed and the previous checker stays in place.
     */
    public static void setChecker(Class<? extends Checker> clazz) {
        try {
            checker = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        if (checker != null) {
            return checker.check(activity);
        } else {
            throw new IllegalStateException("hasn't set checker yet");
        }
    }

    public interface Checker {
        boolean check(Activity activity);
    }

    private static class DefaultChecker implements Checker {

        @Override
        public boolean check(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17, so older devices rely on the finishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed();
            }
            return true;
        }
    }
}
