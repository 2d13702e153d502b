/*
 * Advice that runs after an Activity's startActivity, startActivityForResult and finish, and
 * changes the window transition when the side bar applies. A start whose intent resolves to a
 * whitelisted activity plays no animation. A finish that uncovers a whitelisted activity only
 * fades out. Both paths first ask SideBarUtils.shouldShowSideBar, and the finish path also reads
 * SideBarRegistry's activity stack, so the registry must be filled before this advice has any
 * effect. aspectOf hands out a single instance built in the static initializer.
 */
package com.miui.supportlite.app.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.supportlite.R;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class SideBarAspect {
    private static final String TAG = "SideBarAspect";
    private static final boolean DEBUG = true;

    private static void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Runs after startActivity completes, whether it returned or threw; getThis is the activity
     * whose method executed.
     */
    @After("execution(* android.app.Activity.startActivity(..))")
    public void afterStartActivity(JoinPoint joinPoint) {
        debug("activity:startActivity. target: " + joinPoint.getTarget() + ", this: " + joinPoint.getThis() + ", src: " + joinPoint.getSourceLocation());

        processActivityStartActivityAnim(joinPoint);
    }

    @After("execution(* android.app.Activity.startActivityForResult(..))")
    public void afterStartActivityForResult(JoinPoint joinPoint) {
        debug("activity:startActivityForResult. target: " + joinPoint.getTarget() + ", this: " + joinPoint.getThis() + ", src: " + joinPoint.getSourceLocation());

        processActivityStartActivityAnim(joinPoint);
    }

    @After("execution(* android.app.Activity.finish())")
    public void afterFinishActivity(JoinPoint joinPoint) {
        debug("finishActivity. target: " + joinPoint.getTarget() + ", this: " + joinPoint.getThis() + ", src: " + joinPoint.getSourceLocation());

        Activity activity = (Activity) joinPoint.getThis();
        if (!SideBarUtils.shouldShowSideBar(activity)) {
            return;
        }

        // fade out when the activity below the finishing one is whitelisted
        List<Activity> activities = SideBarRegistry.getActivityStack();
        // Walks down from the top of the stack, and index 0 is never matched because nothing lies
        // below it. With stack [A, B, C] and C finishing, i = 2 matches C and checks B's class
        // name against the whitelist.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i) == activity
                    && SideBarRegistry.getProvider().getWhitelist().contains(activities.get(i - 1).getClass().getName())) {
                // Enter animation 0 means the revealed activity gets no animation while the
                // finishing one fades out.
                activity.overridePendingTransition(0, R.anim.anim_fast_fadeout);
                return;
            }
        }
    }

    private void processActivityStartActivityAnim(JoinPoint joinPoint) {
        processStartActivityAnim((Activity) joinPoint.getThis(), joinPoint.getArgs());
    }

    private void processFragmentStartActivityAnim(JoinPoint joinPoint) {
        Fragment fragment = (Fragment) joinPoint.getThis();
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            processStartActivityAnim(activity, joinPoint.getArgs());
        }
    }

    private void processStartActivityAnim(Activity activity, Object[] args) {
        if (!SideBarUtils.shouldShowSideBar(activity)) {
            return;
        }
        // Only the first argument is inspected, since both start methods take the Intent first; a
        // missing or non-Intent first argument leaves the animation untouched.
        if ((args != null && args.length > 0) && (args[0] instanceof Intent)
                && SideBarUtils.hasWhitelistedResolver(activity, (Intent) args[0])) {
            // Zero for both resources turns off the transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static SideBarAspect ajc$perSingletonInstance = null;

    public static SideBarAspect aspectOf() {
        if (ajc$perSingletonInstance != null) {
            return ajc$perSingletonInstance;
        }
        // If the constructor threw during class initialization, the stored cause is attached to
        // this exception.
        throw new NoAspectBoundException("com.miui.supportlite.app.sidebar.SideBarAspect",
                ajc$initFailureCause);
    }

    private static Throwable ajc$initFailureCause = null;

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new SideBarAspect();
    }

    static {
        // Catching every Throwable keeps class initialization from failing; hasAspect then reports
        // false.
        try {
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }

    public static boolean hasAspect() {
        return null != ajc$perSingletonInstance;
    }
}
